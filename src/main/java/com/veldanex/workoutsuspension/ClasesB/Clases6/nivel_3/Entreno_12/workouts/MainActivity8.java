/*
 * Runs one timed exercise screen: it shows the exercise title, image and looping GIF from assets,
 * counts down 45 seconds with a reversed progress bar and a seconds label, and when the count ends
 * it opens Pause_9, with an optional whistle and spoken cue first. Three fields carry state
 * between the timer and the buttons: isPaused, isCanceled and timeRemaining. Pause only sets
 * isPaused, and the running timer cancels itself on its next tick, which keeps the last
 * timeRemaining; continuar then builds a new timer from that value. The arrow buttons and the
 * close dialog's Salir set isCanceled, so a late onFinish cannot open a second screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_12.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by each timer tick; once true, the timer cancels itself on the next tick and onFinish
     * does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the close dialog; within this screen only continuar
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    /**
     * Exercise length in seconds, also used as the base of the progress divisor, so it must be
     * above zero.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when leaving forward, through the right arrow or the end of the count.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses; the timer stops itself at its next
        // tick, and only continuar restarts it.
        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(MainActivity8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        ejercicioNext = getResources().getString(R.string.trx_07);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A failed asset read is swallowed, leaving the GIF view empty while the rest of the
        // screen still works.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){}

        // Final copies let the anonymous click listener below read the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img =  findViewById(R.id.ejer8);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the four exercise values under the keys titulo, desc, gif and video; on
                // return the timer stays paused until continuar is tapped.
                Intent intent = new Intent(MainActivity8.this,  DetailActivityClases.class);
                intent.putExtra("titulo",  titu);
                intent.putExtra("desc",  des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so totalTime below becomes 45000 ms.
        duration =  Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a pause, so a tap while running cannot start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps a single timer driving the label and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from the time left when it was paused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick that sees a pause or cancel stops this timer, so timeRemaining
                        // keeps the value from the previous tick.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same percentage formula as the first timer below.
                            int progress =  (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // A timer ending during a pause or after leaving must not open the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless the voz preference is stored as false.
                if(sharedPref.getBoolean("voz",  true)){
                    String comenzar;
                    comenzar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(comenzar);
                }

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer notices on its next tick and cancels itself, while
                // the GIF stops at once.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",  true)) {
                    String pausa;
                    pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving stops the running timer and blocks its
                // onFinish, so it cannot also start Pause_9 after this screen finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",  true)) {
                    String pausa, nombre;
                    pausa = getResources().getString(R.string.pausa);
                    nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity8.this,  Pause_8.class);
                startActivity(intent);
                // Zero transition animations, and finish() removes this screen from the back
                // stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same destination as the end of the count, but without the whistle or the
                // progress reset.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",  true)) {
                    String pausa, nombre;
                    pausa = getResources().getString(R.string.pausa);
                    nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity8.this,  Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing the dialog pauses the count; its close icon and Continuar only dismiss
                // it, so the timer stays stopped until continuar on the screen is tapped.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the other overlays, then offers plain text through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent =  new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar =  findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        // Created before the timer starts; the handlers that speak only run after onCreate
        // returns, by which time it is set.
        ttsManager =  new TTSManager();
        ttsManager.init(this);

        int duration1 = duration;

        long totalTime = (duration1 * 1000);

        // Started last, after textView and progressBar are found, because its ticks write to both.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds rounded down, so 44999 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 45 the divisor is 450: 45000 ms gives 100, 22500 ms gives 50
                    // and 449 ms gives 0, so progress is the percentage of time left.
                    int progress =  (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: started here and stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
     public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses instead.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All work happens in the constructor, which builds and shows the dialog; the object itself is
     * not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer before it can finish; finishAffinity closes this
                    // task's activities, and then Clase6Nivel3Entreno12 is opened afresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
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
     * Reached only from an onFinish that saw neither flag set.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the pito preference is stored as false.
        if(sharedPref.getBoolean("pito",  true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",  true)) {
            String pausa, nombre;
            pausa = getResources().getString(R.string.pausa);
            nombre = ejercicioNext;
            // The spoken text is the pausa string followed directly by the next exercise name.
            ttsManager.initQueue(pausa + nombre);
        }

        Intent intent = new Intent(MainActivity8.this,  Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The listener's callbacks are empty, so ad loading has no effect on the rest of the screen.
     */
    private void setUpBottomBanner(){
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

            }

            @Override
            public void onAdLoaded(){

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the AdView calls; the banner is resumed and paused with the activity.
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
        // Cancelling here keeps a running timer from calling back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
