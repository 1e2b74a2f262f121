/*
 * Shows a 40-second rest screen for the exercise read from resource z49, with its looping GIF, a
 * seconds counter and a progress bar, and then opens MainActivity13 when the count runs out. A
 * CountDownTimer drives the counter and saves timeRemaining on each tick. The shared flags
 * isPaused and isCanceled are checked in both onTick and onFinish, so any handler that sets them
 * makes the running timer cancel itself on its next tick and skip navigation. The continue button
 * resumes by building a new timer from timeRemaining. The left and right buttons jump straight to
 * MainActivity12 or MainActivity13, while the close button and back press open an exit dialog; a
 * banner and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * onCreate assigns every view field, listener and the first timer, so the lifecycle and dialog
 * methods below rely on it having run first.
 */
public class Pause_13 extends AppCompatActivity {

    /**
     * Text and asset names for the current exercise; ejercicio0Name holds the previous exercise
     * and is spoken only by the left button.
     */
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also sets the scale of the progress value, millis / (duration *
     * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by every handler that interrupts the rest; onTick cancels the timer when it sees it, and
     * the continue button acts only while it is true.
     */
    private boolean isPaused=false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen; only the continue button clears it, and while set, onFinish
     * returns without starting the next screen.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that ran unpaused; resuming starts the new timer from
     * this value.
     */
    private long timeRemaining=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation does not recreate the activity, which would otherwise
        // start a fresh 40-second count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and marks the rest paused before the info dialog appears, so the countdown
        // stops itself on its next tick.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel3Entreno12(Pause_13.this);

            }
        });

        // Current and previous exercise strings; ejercicioGif must name a file in assets, because
        // it is opened by that name below.
        ejercicio0Name = getResources().getString(R.string.z55);//anterior
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc =getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo ="P7nsub4t6AE";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);




        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be opened, the empty catch lets
            // onCreate continue with no animation shown.
            byte[] bytes  = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex)
        {

        }

        ImageView ejer13 =findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView =findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_05);
        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen also pauses the count; it does not resume on return, so the
        // user must press continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Abrir nueva ventana;
                Intent intent= new Intent(Pause_13.this, DetailActivityClases.class );
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });

        // Bottom banner (IN-APP)
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //temporizador
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so timeInput below becomes 40 * 1000 = 40000 ms.
        duration = Integer.parseInt( "40");//duración de la pausa

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored as its value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised here, before the timer starts, so it exists by the time onFinish or a button
        // asks it to speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        long timeInput=duration*1000;
        // First count of the full 40000 ms; the second argument, 100, is the tick interval in
        // milliseconds.
        countDownTimer = new CountDownTimer(timeInput,100){

            @Override
            public void onTick(long millisUntilfFinished){
                if(!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 39950 ms shows "39".
                    String time = String.valueOf(millisUntilfFinished / 1000);
                    textView.setText(time);
                    // With duration 40 this is millis / 400: 40000 ms gives 100, 20000 gives 50
                    // and anything under 400 gives 0.
                    int process = (int) (millisUntilfFinished / (duration * 10));
                    progressBar.setProgress(process);
                    timeRemaining=millisUntilfFinished;
                } else {
                    // Once paused or canceled, the timer stops itself here; only the continue
                    // button starts counting again, with a new timer.
                    this.cancel();
                }
            }
            @Override
            public void onFinish(){
                // A timer that ends while paused or canceled must not navigate; otherwise the next
                // screen would open while a dialog is showing or after this screen has been left.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences both default to true, so the whistle and the
                // spoken exercise name play unless switched off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String temp = ejercicioName;
                    ttsManager.initQueue(temp);
                }

                progressBar.setProgress(0);


                //Ir a pantalla de ejercicios
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities under it in the task, so
                // going back from MainActivity13 does not return to the rest screen.
                finishAffinity();
            }
        }.start();


        //boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opening the exit dialog pauses the count; dismissing it with close or continue leaves
        // isPaused true, so the count waits for the continue button.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //DialogCerrarRutina
                new Pause_13.DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Compartir enlace de la app
                gifImageView.stopAnimation();
                // Sharing pauses the rest as well, and the count does not resume when the chooser
                // closes.
                isPaused= true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        ImageView buttonInicio = findViewById(R.id.continuar);


        buttonInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing continue during a running count does nothing.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(temp);
                }


                //quitar pausa
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick passes the
                // check in onTick.
                isPaused = false;
                isCanceled =false;

                // Resumes from the last unpaused tick: if paused at 25300 ms, the new timer counts
                // down 25300 ms, and because progress still divides by duration * 10 the bar
                // restarts at 63.
                long timeInput=timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so two timers never update
                    // the views at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be made to
                // the other.
                countDownTimer = new CountDownTimer(timeInput,100){

                    @Override
                    public void onTick(long millisUntilfFinished){
                        if(!isPaused && !isCanceled ) {
                            String time = String.valueOf(millisUntilfFinished / 1000);
                            textView.setText(time);
                            int process = (int) (millisUntilfFinished / (duration * 10));
                            progressBar.setProgress(process);
                            timeRemaining=millisUntilfFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish(){
                        if (isPaused || isCanceled) return;


                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String temp = ejercicioName;
                            ttsManager.initQueue(temp);
                        }


                        progressBar.setProgress(0);


                        //Ir a pantalla de ejercicios
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });



        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer notices it on its next tick, up to 100 ms
                // later, and cancels itself.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(temp);
                }

            }
        });



        //boton izquierdo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer stops on its next tick and its onFinish
                // can't open MainActivity13 after this screen is gone.
                isPaused = true;
                isCanceled =true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, the one MainActivity12 shows, rather than
                    // the current one.
                    String temp = ejercicio0Name;
                    ttsManager.initQueue(temp);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the count
                // ends.
                finish();
            }
        });



        //boton derecho
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isPaused = true;
                // Same as the left button: the countdown must stop before moving on, so onFinish
                // does not start MainActivity13 again.
                isCanceled =true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the current exercise, because the right button skips the rest and
                    // goes straight to it.
                    String temp = ejercicioName;
                    ttsManager.initQueue(temp);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is set up once; its listener loads a new ad every time one is closed,
        // so one is ready when the exit dialog calls show().
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Interstitial Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever isPaused is; the
        // countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //Esto nos ayuda a hacer algo diferente al pulsar el btAtras
    @Override
    public void onBackPressed() {

        // Replaces the default back action: back opens the exit dialog and pauses instead of
        // leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor, so callers only create an instance and
     * keep no reference.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it the same way close and continue do, leaving
            // the count paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button cerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);




            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this screen and those under it, opens the routine screen
                    // Clase5Nivel3Entreno12, shows the interstitial, and sets isCanceled so any
                    // timer still running cannot navigate.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno12.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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
     * Loads the bottom banner with DEVICE_ID added as a test device; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the activity lifecycle; the null check covers a banner
        // that was never found.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last timer created, along with destroying the banner, when the activity goes
        // away.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    /**
     * Builds a request with the same test device as the banner and loads the interstitial; it is
     * called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
