/*
 * Runs one timed suspension-training exercise screen. onCreate loads the strings for the current
 * and next exercise, plays a GIF from assets, wires the control buttons and starts a 40-second
 * countdown that drives the seconds text and the progress bar. The click handlers and the timer
 * share two flags, isPaused and isCanceled, and each tick checks them, so pausing or leaving stops
 * the timer on its next tick rather than at the click. Resuming builds a new timer from the last
 * recorded remaining time. When the countdown ends, or the user presses left or right, the screen
 * can announce the change by speech, then opens a pause screen and finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All view wiring happens in onCreate; the lifecycle overrides only manage the GIF animation, the
 * banner and the timer.
 */
public class MainActivity14 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner, which adds it as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It gives the timer's total milliseconds
     * and also the divisor for the progress value.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise. The running timer reads it on each tick
     * and cancels itself, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;

    /**
     * Last milliseconds-left value seen by a live tick. The continue button starts its new timer
     * from this value, so the time already counted is not run again.
     */
    private long timeRemaining=0;

    private AdView mBottomBanner;

    /**
     * Set when the screen is leaving through left, right or a confirmed exit. Like isPaused, it
     * makes ticks cancel the timer and makes onFinish skip the hand-off.
     */
    private boolean isCanceled = false;

    String ejercicioName, ejercicioDesc, ejercicioNext;
    String ejercicioGif, ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);





        // Opening the info dialog stops the GIF and sets isPaused, so the timer cancels itself on
        // its next tick.
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        new DialogInfoClases6Nivel2Entreno15(MainActivity14.this);
                    }
                }
        );


        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        // Asset file name, read below into the GIF view and also passed to the detail screen.
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_05);




        ImageView ima = findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_b_06);
        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);



        //Gif

        gifImageView =findViewById(R.id.gifImageView);

        // Reads the whole GIF into a byte array for the view. If an IOException is thrown, the
        // view gets no animation and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }







        //detalle ejercicio
        ImageView imageInfo = findViewById(R.id.ejer14);
        imageInfo.setImageResource(R.drawable.ic_tool_8);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutImInfo = findViewById(R.id.info);
        // Opening the detail screen pauses this one. The extras carry the exercise's title,
        // description, GIF name and video id.
        layoutImInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);


            }

        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; durationInMillis below becomes 40 * 1000 = 40000.
        duration = Integer.parseInt("40");

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //auto continue
        ImageView launch = (ImageView) findViewById(R.id.continuar);
        launch.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Acts only while paused, so taps during a running countdown do not start
                        // extra timers.
                        if (!isPaused) return;

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled=false;

                        // Cancels the earlier timer before replacing it, since that timer may not
                        // yet have reached a tick that cancels it.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Same tick and finish logic as the first timer in onCreate, but counting
                        // from timeRemaining. For example, pausing at 23456 ms left resumes with
                        // the text at 23 and the bar at 23456 / 400 = 58.
                        timer = new CountDownTimer(timeRemaining, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (isPaused ||isCanceled) {
                                    cancel();
                                }
                                else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }
                            public void onFinish() {
                                 if (isPaused || isCanceled) return;
                                 onCountdownFinish();
                            }
                        };
                        timer.start();

                        // Voice prompts stay on unless the voz preference is stored as false.
                        if(sharedPref.getBoolean("voz",true)){
                            String weiter = getResources( ).getString( R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
                    }
                }
        );



        //pausa acticity
        ImageView launchPause = (ImageView) findViewById(R.id.pausa);
        launchPause.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        gifImageView.stopAnimation();

                        if(sharedPref.getBoolean("voz",true)){
                            String pause = getResources( ).getString( R.string.sn_pause);
                            ttsManager.initQueue(pause);
                        }

                        // Only sets the flag; the timer stops on its own next tick, and
                        // timeRemaining keeps the last value recorded before that.
                        isPaused = true;

                    }
                }
        );



        ImageView leftOne =  findViewById(R.id.left);
        leftOne.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both flags are set before leaving, so the timer cannot update the UI or
                        // call onCountdownFinish after Pause_14 is started.
                        isPaused=true;
                        isCanceled=true;
                        if(sharedPref.getBoolean("voz",true)){

                            String pausa = getResources( ).getString( R.string.pausa);
                            String ejercicio = ejercicioName;
                            // Speaks the pausa string followed by this exercise's own name.
                            ttsManager.initQueue(pausa+ejercicio);

                        }

                        Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                        startActivity(intent);
                        // Zero transition animations make the switch to the pause screen
                        // immediate.
                        overridePendingTransition(0, 0);
                        // Finishing removes this exercise screen from the back stack.
                        finish();


                    }
                }
        );

        ImageView rightOne =  findViewById(R.id.right);
        rightOne.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Unlike the left button, this announces the next exercise and opens
                        // Pause_15, the same screen a finished countdown opens.
                        isPaused=true;
                        isCanceled=true;
                        if(sharedPref.getBoolean("voz",true)){
                            String pausa = getResources( ).getString( R.string.pausa);
                            String ejercicio = ejercicioNext;
                            ttsManager.initQueue(pausa+ejercicio);
                        }

                        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                }
        );







        //logo exit
        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Shows the exit confirmation and pauses. Only its exit button leaves; the
                        // other two just dismiss it and leave the timer paused.
                        new DialogCerrarRutina(MainActivity14.this);
                        gifImageView.stopAnimation();
                        isPaused = true;

                    }
                }
        );

        //logocompartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Sharing pauses the exercise before the system chooser opens.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));

                    }
                }
        );




        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains the bar from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long; 40 gives 40000.
        final long durationInMillis = duration * 1000;

        // Ticks every 100 ms. A live tick shows the whole seconds left and sets progress to millis
        // / (duration * 10), so with 40 s the bar falls from 40000 / 400 = 100 toward 0.
        timer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // A set flag stops the timer here rather than at the click, and timeRemaining
                // keeps its last live value.
                if (isPaused ||isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Skips the hand-off when the run was paused or abandoned.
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
        // Ties the GIF to visibility: onStop stops it and onStart starts it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirmation as the close icon instead of leaving directly.
        new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit confirmation inside its constructor; instances are created only
     * for that effect and are not kept.
     */
    private  class DialogCerrarRutina {

        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it, as the
            // close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // isCanceled is set first so a pending timer cannot call onCountdownFinish and
                    // open a pause screen after the exit.
                    isCanceled=true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task before
                    // Clase6Nivel2Entreno15 is started.
                    finishAffinity();
                    startActivity( new Intent(getApplicationContext(),Clase6Nivel2Entreno15.class));
                }

            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }

            });


            dialog.show();
        }}




    /**
     * Called only from a timer's onFinish when neither flag is set. It zeroes the bar because the
     * last tick may have left it above 0.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);



        // Plays the whistle unless the pito preference is stored as false, then announces the next
        // exercise and moves to Pause_15.
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){

            String pausa = getResources( ).getString( R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa+ejercicio);
        }
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner; the null check skips this when the banner
        // field is null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause to the banner under the same null check.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no later tick touches this activity's views.
        if (timer != null) {
            timer.cancel();
        }
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
