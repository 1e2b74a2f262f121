/*
 * Runs a timed rest screen between exercises of a class. It shows the next exercise's title and
 * animated GIF, counts down 50 seconds with a text timer and a progress bar, then plays an
 * optional whistle and the spoken exercise name and opens MainActivity3. Pausing works through the
 * shared isPaused and isCanceled flags: each tick checks them, and the running timer cancels
 * itself, leaving the last remaining time in timeRemaining. The continue button then builds a new
 * timer from that value. Info, share, close and back all stop the GIF and set isPaused, while the
 * skip buttons set both flags and jump to MainActivity2 or MainActivity3.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Clases24.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {





    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //TTS
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Length of the rest in seconds; it sets the starting milliseconds and also scales the
     * progress bar value in every tick.
     */
    private int duration;

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken by the left skip button; ejercicioName is the title and is spoken
     * when the rest ends or on the right skip; desc, gif and video go to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Set by every control that takes attention away from the countdown; checked on each tick and
     * at finish, and required by the continue button before it restarts the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the skip buttons and the close dialog's exit button, so the countdown cannot
     * reach onFinish and open the next exercise as well.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every live tick, so after a pause it holds the value of the last tick before the
     * flag was seen; the continue button uses it as the new timer's length.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicio0Name = getResources().getString(R.string.z40);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from the app's assets into a byte array; if it cannot be opened or
        // read, the exception is dropped and the screen shows no animation.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
            
        } catch (IOException ex) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicios.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);

        
        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The countdown stops on its next tick while the detail screen is open; on return
                // it stays paused until the continue button is pressed.
                isPaused = true;

                Intent next = new Intent(Pause_3.this, DetailActivityClases.class);
                next.putExtra("titulo", titulo2);
                next.putExtra("desc", desc);
                next.putExtra("gif", gif);
                next.putExtra("video", video);
                startActivity(next);


            }

        });
        
    
            

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        //Pausar
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);



        // Obtiene una referencia al archivo de preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtiene los valores correspondientes para el tiempo de descanso
        duration = Integer.parseInt("50");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        

        // Rotated half a turn so the bar runs from the opposite end as its value falls.
        progressBar.setRotation(180);
        
        textView = (TextView) findViewById(R.id.timer);
        
        // init the TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Time
        long millisInFuture = duration * 1000;


        //Dialog Info de la clase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases24NoEquip(Pause_3.this);

            }
        });

        

        //Tiempo al inicio
        countDownTimer = new CountDownTimer(millisInFuture, 100) 
        {

            // Starting timer; its tick and finish logic is repeated in the timer the continue
            // button creates.
            public void onTick(long millisUntilFinished)
            {

                // A pause does not stop the timer directly; the timer cancels itself on the first
                // tick after a flag is set, so timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is the milliseconds per percent. With duration 50 it is 500,
                    // so 50000 ms left gives 100, 25000 gives 50 and 400 gives 0, making the bar
                    // fall from 100 to 0.
                    int progressValue = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished;

                }

            }

            public void onFinish()
            {
                // A pause or skip that lands after the last tick still keeps the finish from
                // whistling and opening the next screen.
                if (isPaused || isCanceled) return;

                //Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);

                Intent next = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(next);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this screen and the activities below it in the task, while
                // the skip buttons only call finish.
                finishAffinity();

            }
        }.start();


        //Cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //Dialog Cerrar Rutina
                new DialogCerrarRutina(Pause_3.this);

                // The close dialog is shown first, then the GIF and countdown are paused behind
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent wrapped in a chooser so the user picks the app to share
                // with.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        // Continuar con el temporizador pausado
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isPaused) return;

                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text5 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text5);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled=false;

                // The flags were just reset to false, so an old timer that had not yet reached a
                // tick would start counting again. Cancelling it keeps two timers from updating
                // the screen and both calling onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {

                    public void onTick(long millisUntilFinished)
                    {
                        
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                    
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still scaled by the full duration rather than timeRemaining, so the
                            // bar carries on from where it stopped instead of jumping back to 100.
                            int progressValue = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;

                        }
                        
                    }

                    public void onFinish() 
                    {
                        // Same guard as the first timer: a pause or skip arriving after the last
                        // tick blocks the transition.
                        if (isPaused || isCanceled) return;

                        //Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);

                        Intent next = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(next);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pausar el temporizador
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                    // Only the flag is set here; the running timer stops itself on its next tick.
                    // Pressing again while paused just repeats the spoken cue.
                    gifImageView.stopAnimation();

                    // Pausar el temporizador
                    isPaused = true;

                    // Voz
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(texto);
                    }

            }
        });
        

        //Skip
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pausar el temporizador
                isPaused = true;
                // Both flags stop this screen's countdown before leaving, so it cannot also fire
                // onFinish and open MainActivity3 behind the chosen screen.
                isCanceled=true;

                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text5 = ejercicio0Name;
                    ttsManager.initQueue(text5);
                }
                
                // finish rather than finishAffinity, so only this screen leaves the stack.
                Intent next = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(next);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        //Skip
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pausar el temporizador
                isPaused = true;
                // Same as the left skip, but it speaks the upcoming exercise and goes to
                // MainActivity3, the screen the countdown would have opened.
                isCanceled=true;

                //Voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                

                Intent next = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(next);
                overridePendingTransition( 0, 0);
                finish();

            }
        });



    }


    @Override
    protected void onStart() {
        super.onStart();

        // Restarted each time the screen becomes visible, including on return from the detail
        // screen, even though the countdown stays paused until continue.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }


    /**
     * Does not call super, so back never leaves the screen directly; it shows the close dialog and
     * pauses the same way as the close button.
     */
    public void onBackPressed() {
        
        //Dialog Cerrar Rutina
        new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    
    
    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the banner, then
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });

    }

    
    //Resume del banner
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) mBottomBanner.resume();
    }


    //Pause del banner
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();
    }


    //Destroy del banner
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a still-running countdown from calling onFinish, and so starting
        // MainActivity3, after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) mBottomBanner.destroy();
    }


    /**
     * Builds and shows the close-routine dialog in its constructor; callers create it with new and
     * keep no reference. Being an inner class lets its buttons set isCanceled and finish the
     * activity.
     */
    private class DialogCerrarRutina {
        
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses the dialog, leaving the countdown paused until the
            // screen's continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the dialog's continue button only dismiss it; neither restarts
            // the timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused countdown from ever finishing; then this screen
                    // is finished and the class screen is opened in its place.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    
}
