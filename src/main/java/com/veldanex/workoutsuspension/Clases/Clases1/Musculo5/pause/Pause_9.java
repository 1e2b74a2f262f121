/*
 * Shows one exercise's name, looping GIF and info links while a 40-second countdown runs, then
 * plays a whistle, speaks the exercise name and opens MainActivity9 as the only remaining activity
 * in the task. The flags isPaused and isCanceled, plus timeRemaining, are the state shared between
 * the timer callbacks and the buttons. Pause, info, share, close and back set isPaused, so the
 * running timer cancels itself on its next tick. Continue then builds a new timer from the last
 * recorded remaining time. Previous and next set both flags and jump straight to MainActivity8 or
 * MainActivity9.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.DialogInfoClasesM5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
/**
 * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
 */
public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

private GifImageView gifImageView;
private TextView textView;
private ProgressBar progressBar;
private int duration;
private SharedPreferences sharedPref;
private AdView mBottomBanner;
private TTSManager ttsManager = null;
/**
 * Set by every control that halts the countdown; the timer checks it on each tick and in onFinish.
 */
private boolean isPaused = false;
private CountDownTimer countDownTimer;
/**
 * Set when leaving this screen, so a timer still running can neither tick nor navigate afterwards.
 */
private boolean isCanceled = false;
/**
 * Milliseconds left at the last tick that was not paused; continue restarts the countdown from
 * this value.
 */
private long timeRemaining = 0;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //Forzar a ser vertical
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_clase_ejercicio);

    // Spoken when the user presses the previous button.
    ejercicio0Name = getResources().getString(R.string.z41);


    // Name, description, asset file and video id of the shown exercise; the name is also spoken
    // when the countdown ends or on next.
    ejercicioName = getResources().getString(R.string.z42);
    ejercicioDesc = getResources().getString(R.string.Desc_z42);
    ejercicioGif = "z42.gif";
    ejercicioVideo= "KM56YRZ-RJ8";

    // Local copies that the info click listener captures and puts into the detail intent.
    String titu = ejercicioName;
    String des = ejercicioDesc;
    String g = ejercicioGif;
    String v = ejercicioVideo;



    //añadir texto con el nombre del ejercicio//


    TextView t = (TextView)findViewById(R.id.titulo);
    t.setText(ejercicioName);

    //ejercicio interno de las rutinas///////
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    // Reads the whole asset into memory for the GIF view; on an IOException the empty catch leaves
    // the view without frames and the screen still loads.
    try {
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ex) {

    }
    ImageView ejercicioIcon = (ImageView) findViewById(R.id.ejer9);
    ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
    ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    //////////////

    ImageView ej = (ImageView) findViewById(R.id.image);
    ej.setImageResource(R.drawable.clases_01);

    LinearLayout info = (LinearLayout) findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stopping the GIF and setting isPaused makes the countdown cancel on its next tick,
            // so the timer is frozen while the detail screen is open.
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity(intent);
        }
    });

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();



TextView text=(TextView)findViewById(R.id.textPausa);
text.setText(R.string.preparate);


sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

// Countdown length in seconds; it sets both the total time and the divisor used for the progress
// percentage.
String segun = "40";

duration = Integer.parseInt(segun);

progressBar = (ProgressBar) findViewById(R.id.progressBar);
// Rotating the bar by 180 degrees makes it shrink from the opposite side as progress falls.
progressBar.setRotation(180);

textView = (TextView) findViewById(R.id.timer);

ttsManager = new TTSManager();
ttsManager.init(this);




// The cast comes before the multiply, so 40 seconds gives 40000 ms computed as a long.
long timeInMilliseconds = (long) duration*1000;


ImageView buttonInfoClases= (ImageView) findViewById(R.id.buttonInfoClases);
buttonInfoClases.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        gifImageView.stopAnimation();
        // The info dialog also halts the countdown; only the continue button resumes it.
        isPaused = true;
        DialogInfoClasesM5NoEquip dialog = new DialogInfoClasesM5NoEquip( Pause_9.this);

    }
});


// Ticks every 100 ms, so timeRemaining is updated about ten times per second.
countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

    public void onTick(long millisUntilFinished) {
        // A paused or cancelled timer calls cancel() instead of updating, so timeRemaining keeps
        // the value from the last live tick.
        if (isPaused || isCanceled){
            cancel();
        } else {
            textView.setText(String.valueOf(millisUntilFinished/1000));
            // Converts milliseconds to 0..100: duration*10 is 400, so 40000 ms gives 100, 20000 ms
            // gives 50 and 399 ms gives 0.
            int percentage = (int)(millisUntilFinished/(duration*10));
            progressBar.setProgress(percentage);

            timeRemaining = millisUntilFinished;
        }

    }

    public void onFinish() {
        // Guards against navigating after the user has paused or left.
        if (isPaused || isCanceled) return;


        //play a short sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ttsOut = ejercicioName;
            ttsManager.initQueue(ttsOut);
        }
        progressBar.setProgress(0);
        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finishAffinity closes this activity and the ones below it in the task, so back from
        // MainActivity9 does not return here.
        finishAffinity();

    }
};
countDownTimer.start();


        //Boton de cerrar
        ImageView buttonClose= (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           new DialogCerrarRutina(Pause_9.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });
        //Boton de compartir
        ImageView buttonShare= (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appPackageName = "com.veldanex.workoutsuspension"; // getPackageName() from Context or Activity object
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


    //Boton de continuar
        final ImageView buttonContinuar= (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Does nothing while the countdown is running, so repeated taps cannot stack
                // timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsStartOut = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsStartOut);
                }
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled =false;

                // If the pause came before the first tick, timeRemaining is still 0 and the new
                // timer starts from zero.
                long timeInMilliseconds =timeRemaining;


                // Cancels the old timer before the reference is replaced, so at most one timer
                // drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, with the total shortened to the
                // remaining time.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // duration still holds the full 40 seconds, so the bar resumes at the
                            // right fraction, for example 12000 ms left gives 30.
                            int percentage = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(percentage);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;


        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String ttsOut = ejercicioName;
            ttsManager.initQueue(ttsOut);
        }

        progressBar.setProgress(0);
        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finishAffinity();

                    }
                }.start();
            }

        });
   //Boton de pausa
        final ImageView buttonPausa= (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here directly; it cancels itself on its next tick
                // once it sees the flag.
                isPaused =true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsStartOut = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsStartOut);
                }
            }
        });

    //Boton de atras
        final ImageView buttonLeft= (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags keeps the running timer's onFinish from also starting
                // MainActivity9 after this screen is closed.
                isPaused =true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsStartOut = ejercicio0Name;
                    ttsManager.initQueue(ttsStartOut);
                }

                // Returns to the previous exercise screen; unlike onFinish, finish() closes only
                // this activity.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //Boton de adelante
        final ImageView buttonRight= (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the countdown and opens the next exercise right away.
                isPaused =true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsStartOut = ejercicioName;
                    ttsManager.initQueue(ttsStartOut);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


}

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; a paused countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

//onStop
@Override
protected void onStop() {
    super.onStop();
    // Stops the GIF while the activity is not visible; the countdown itself is not touched here.
    gifImageView.stopAnimation();
}

    //On Back button
    @Override
    public void onBackPressed(){

        // Replaces the default back behaviour with the exit dialog and pauses the countdown behind
        // it.
        Pause_9.DialogCerrarRutina dialog = new Pause_9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }





    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or an outside touch; like the close and continue
            // buttons, this leaves isPaused set, so the user must press continue to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so a timer still pending does nothing, then
                    // opens Clase1ActivityMusculo1.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase1ActivityMusculo1.class));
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
    /**
     * Loads the bottom banner once from onCreate; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Request a banner ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

        });

    }
@Override
public void onResume() {
    super.onResume();
    // Resumes the banner; the null check covers the case where mBottomBanner was never assigned.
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
        // Cancels the timer so it cannot tick or navigate after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner  != null) {
            mBottomBanner.destroy();
        }

    }



}
