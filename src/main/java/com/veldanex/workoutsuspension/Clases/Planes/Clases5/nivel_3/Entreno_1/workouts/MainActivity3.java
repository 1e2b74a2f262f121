/*
 * Runs one timed exercise screen: it shows an exercise GIF read from the app assets, counts down
 * 45 seconds on a text label and a progress bar, and then opens the Pause_4 screen. The click
 * handlers and both timer instances share three fields: isPaused, isCanceled and timeRemaining.
 * Pausing only sets a flag, so the running timer cancels itself on its next tick and keeps the
 * last remaining time, and play builds a fresh timer from that value. The previous, next and exit
 * actions set isCanceled so that no leftover timer callback can also start the next screen. Spoken
 * prompts and the whistle depend on the "voz" and "pito" default preferences, which both read as
 * true when unset.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    /**
     * Text and asset values for this exercise, all set in onCreate; ejercicioNext is the name
     * spoken before moving on to Pause_4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds; it is also the divisor base that scales remaining
     * milliseconds to a 0–100 progress value.
     */
    private int duration;
    /**
     * Set by every action that leaves or covers the screen, and cleared only by the play button,
     * so the countdown stays stopped until the user resumes it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, play clears this but nothing later sets it back, so once the screen is
     * leaving no timer callback acts.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds, written on each tick that is not paused; the play
     * button restarts the countdown from it.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoClase = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stops the countdown at its next tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(MainActivity3.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //-------- GIF ---------------------------------------------

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //-----------------------EJERCIOS------------------------------------------------------

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView boton3 = (ImageView) findViewById(R.id.ejer3);
        boton3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before opening the detail activity keeps the countdown from running out
                // while that screen covers this one.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //----------------------------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

       // 45 seconds, which becomes 45000 ms for the first timer.
       duration = Integer.parseInt("45");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();



        //---------------CONTINUAR----------------------------------------

        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play does nothing while the countdown is running, so repeated presses cannot
                // start extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                 // Local snapshot of the field, taken before the new timer's ticks begin
                 // overwriting the field.
                 long timeRemaining = MainActivity3.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press of play starts a new instance; any earlier one is cancelled above,
                // so only one can reach onFinish and start the next screen.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) { //If the user request to cancel or paused the
                            cancel();             // CountDownTimer we will cancel the current instance
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50, and anything under 450 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saving here keeps the resume point current; paused ticks skip this,
                            // so the value frozen at pause time is what play resumes from.
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or cancelled timer must not advance to the next screen, because
                        // the user has already paused or navigated elsewhere.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();
                // Announces the resume only when voice prompts are enabled; ttsManager is set at
                // the end of onCreate, before any click can reach this.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = MainActivity3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                }

        });
        //--------------------PAUSA--------------------------------------
        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause does not touch the timer directly; setting isPaused makes the running
                // instance cancel itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = MainActivity3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                MainActivity3.this.isPaused = true;
            }
        });


        //-----------------PREV---------------------------------

        ImageView prev = (ImageView)findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer neither updates the views
                // nor opens Pause_4 from onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity3.this.getResources().getString(R.string.pausa);
                    String m1= ejercicioName;
                    // Going back announces the current exercise's name after the pause phrase.
                    ttsManager.initQueue(pausa+m1);}

                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---------------------------NEXT-----------------------------------

        ImageView next = (ImageView)findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity3.this.getResources().getString(R.string.pausa);
                    String next= ejercicioNext;
                    // Going forward announces the next exercise's name, matching what
                    // onCountdownFinish speaks.
                    ttsManager.initQueue(pausa+next);
                }

                // Leads to the same screen the countdown opens when it ends, so skipping and
                // finishing take the same route.
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //-------------FIN----------------------------------

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses; the dialog's exit button is what cancels the routine.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the share chooser is shown, so the user must press
                // play afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //---------Timer-------------------------------------------

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The computed progress runs from 100 down to 0, and the rotation draws the bar mirrored
        // as it empties.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // 45 * 1000 = 45000 ms; this first timer starts as soon as onCreate finishes setting up
        // the views it updates.
        long timeCountInMilliSeconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // This first instance uses the same tick and finish logic as the one play creates;
                // the two must stay in step.
                if (isPaused||isCanceled) { //If the user request to cancel or paused the
                    cancel();             // CountDownTimer we will cancel the current instance
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity3.this.timeRemaining = millisUntilFinished;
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
    protected void onStart(){
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Stops the GIF animation while the activity is not visible.
        gifImageView.stopAnimation();
    }
    //-------------------DIALOGO ALERTA AL SALIR---------------------

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown in the
        // meantime.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Confirmation dialog used by both the close button and back; building an instance shows the
     * dialog straight away.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialogoCerrar = new Dialog(context);

            dialogoCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside also dismisses it, which, like the close icon and continue
            // button, leaves the countdown paused.
            dialogoCerrar.setCancelable(true);
            dialogoCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogoCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar = (ImageView)dialogoCerrar.findViewById(R.id.buttonCerrar);
            Button mSalir = (Button)dialogoCerrar.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button)dialogoCerrar.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogoCerrar.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps the timer from opening Pause_4 while the
                    // activity stack is being closed.
                    isCanceled = true;
                    dialogoCerrar.dismiss();
                    finishAffinity();
                    // After finishAffinity clears this task's activities, the plan screen is
                    // opened fresh.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));

                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; isPaused stays true, so the countdown waits for the
                    // play button.
                    dialogoCerrar.dismiss();

                }
            });

            dialogoCerrar.show();
        }
    }

    /**
     * Called only from a timer's onFinish when neither flag is set, so skip, back and exit never
     * reach it.
     */
    private void onCountdownFinish(){
        // Clears whatever value the last tick left, since ticks stop updating the bar before it
        // reaches zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays only when the "pito" preference is on or unset.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = this.getResources().getString(R.string.pausa);
            String ejercicio= ejercicioNext;
            ttsManager.initQueue(pausa+ejercicio);
        }
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so back from Pause_4 does not return to an ended
        // countdown.
        finish();
    }


    //----------------------BANNER INFERIOR-------------------------------------------

    private void setUpBottomBanner() {



        // The request is built before loading, with the test device id from DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect on the
        // screen.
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
        // The null checks guard the banner lifecycle calls; the banner is looked up in onCreate.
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
        // Cancels whichever timer instance is current when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

};
