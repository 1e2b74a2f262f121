/*
 * Runs a 10-second rest screen before one exercise. It shows the exercise title and GIF, then
 * counts down with a timer text and progress bar. At the end it may whistle and speak the exercise
 * name, depending on saved settings, then opens MainActivity4 and clears the task. Each tick
 * checks the shared flags isPaused and isCanceled, so any button that sets them makes the timer
 * call cancel on its next tick. timeRemaining keeps the last ticked value, from which the continue
 * button builds a new timer. Other buttons jump to MainActivity3 or MainActivity4 or open an exit
 * confirmation.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.Clase5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.DialogInfoClases5Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown before the exercise named by ejercicioName: counts down, then opens
 * MainActivity4. The countdown is stopped by setting isPaused or isCanceled and resumed by
 * starting a fresh timer from timeRemaining.
 */
public class Pause_4 extends AppCompatActivity {

    //ADS
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Bottom ad banner, set up once in onCreate and then paused, resumed and destroyed from the
     * activity's own lifecycle callbacks, each behind a null check.
     */
    private AdView mBottomBanner;

    /**
     * Shows the exercise GIF read from assets; every action that pauses the countdown also stops
     * its animation, and the continue button restarts it.
     */
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    // USED FOR COUNTDOWN TIMER
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Created and initialised in onCreate before any speech is queued; timers and buttons speak
     * through it only when the "voz" setting is on, which defaults to true.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by the pause, info, share, close and back actions and cleared only by the continue
     * button; while true, a tick cancels the timer instead of updating the display, and onFinish
     * does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer cdt;
    /**
     * Set when the user leaves by the left, right or exit buttons, so the countdown cannot later
     * open MainActivity4 as well; reset to false on continue.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds seen by the last active tick; the continue button starts its new
     * timer from this value, so a pause at 6400 ms resumes with about 6.4 seconds left.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken when going back to the previous exercise, and ejercicioName when
     * moving on or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // SETTING LAYOUT
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        final ImageView info_class =  (ImageView) findViewById(R.id.buttonInfoClases);
        info_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog opens; the
                // countdown resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // SETTING ANIMATED GIF TO GIFIMAGEVIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it can't be opened the IOException is
            // swallowed and the screen runs on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //CAMBIAR ICONO POR PAGINA
        ImageView mImageView =  (ImageView) findViewById(R.id.ejer4);
        mImageView.setImageResource(R.drawable.ic_ejercicios);
        mImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image =  (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Copied into final locals so the click listener below can capture them for the detail
        // screen's extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the exercise's detail screen; the countdown stays paused on return, since
                // onStart only restarts the animation.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; parsing "10" gives 10, so the first timer runs for 10000
        // ms.
        duration = Integer.parseInt("10");
        progressBar =  (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar upside down so it is drawn reversed as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // INITIALIZING CLASS TEXT TO SPEECH MANAGER
        ttsManager = new TTSManager();
        // Initialised with this activity as context before either timer can queue speech.
        ttsManager.init(this);




        // CountDownTimer object
        long timerDuration = duration * 1000;
        // Ticks every 100 ms over timerDuration milliseconds; the continue button rebuilds the
        // same tick and finish logic with the remaining time.
        cdt = new CountDownTimer(timerDuration, 100) {
            // 100 means, onTick function will be called at every 100 milliseconds
            @Override
            public void onTick(long leftTimeInMilliseconds) {

                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds left, so 7350 ms displays "7".
                    textView.setText(String.valueOf((leftTimeInMilliseconds / 1000)));
                    // Maps remaining milliseconds to progress: duration * 10 is 100 here, so 7350
                    // ms gives 73 and the value falls from 100 toward 0.
                    int a = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(a);
                    // Saved on every active tick so a later resume knows where the countdown
                    // stood.
                    timeRemaining= leftTimeInMilliseconds;
                } else {

                    // A pause or cancel flag stops this timer on its next tick; timeRemaining
                    // keeps the value from the tick before.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips the whistle, speech and navigation if the user paused or left before the
                // timer ended.
                if (isPaused || isCanceled) return;
                // WHEN EXERCISE TIME FINISHES
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                // STARTING NEW ACTIVITY AFTER COUNTDOWN FINISHES
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                // Opens the exercise screen with no transition animation.
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears every activity in this task, so going back from MainActivity4 does not
                // return to this pause screen or to earlier screens of the workout.
                finishAffinity();
            }
        };
        cdt.start();


        // FOR BTN STOP / CLOSED
        ImageView stop = (ImageView) findViewById(R.id.buttonClose);
        stop.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown; dismissing the dialog
                // leaves it paused until continue is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the share chooser is open.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                // Shares fixed plain text pointing to the app through the system chooser.
                share.setType("text/plain");
                String thisAppURL = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, thisAppURL);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // IMAGEBUTTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless a pause is in effect, so pressing continue while counting cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last ticked value, not from the full duration.
                long timerDuration = timeRemaining;

                if (cdt != null) {
                    cdt.cancel();
                }
                // A fresh timer is created after the previous one is cancelled, so only one
                // countdown runs at a time.
                cdt = new CountDownTimer(timerDuration, 100) {
                    // 100 means, onTick function will be called at every 100 milliseconds
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((leftTimeInMilliseconds / 1000)));
                            // Still divides by the original duration, so the bar continues from
                            // where it stopped instead of restarting at 100; 6400 ms left gives
                            // 64.
                            int a = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(a);
                            timeRemaining= leftTimeInMilliseconds;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
// STARTING NEW ACTIVITY AFTER COUNTDOWN FINISHES
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Ends every activity in the task, as the first timer does.
                        finishAffinity();
                    }
                };
                cdt.start();

            }

        });

        // FOR BTN PAUSE
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }

        });


        // FOR BTN LEFT / PREVIOUS
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {
            @ Override
            public void onClick(View v) {
                // STOP THE CLASS COUNTDOWN TIMER
                isPaused = true;
                // Marks the countdown cancelled so it cannot open MainActivity4 after this jump
                // back.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                // START THE PREVIOUS ACTIVITY
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                // Starts the previous exercise screen with no transition animation.
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike the timer's finishAffinity, so earlier
                // screens of the task stay below MainActivity3.
                finish();
            }

        });


        // FOR BTN RIGHT / NEXT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // STOP THE RUNNING COUNTDOWN TIMER
                isPaused = true;
                // Stops the running timer so it does not also start MainActivity4 after this
                // button has already done so.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise about to start.
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // STARTING THE NEXT ACTIVITY
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes just this screen after starting the next exercise.
                finish();
            }

        });

    }  //onCreate  End

    // STARTING GIF ANIMATION ON ONSTART
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen; the countdown is not resumed here.
        gifImageView.startAnimation();
    }

    // PAUSING GIF ANIMATION ON ONSTOP
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    //FOR BACK PRESSING

    @Override
    public void onBackPressed() {
        // Back is replaced by the exit confirmation, so this screen never closes on back alone,
        // and the countdown is paused.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Set up the bottom banner and loading of the banner ad
     */
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events trigger no action here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }


        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity pause to the banner.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity resume to the banner.
            mBottomBanner.resume();
        }

    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cdt != null) {
            // Asks the current timer to stop as the activity is destroyed, in case it is still
            // counting down.
            cdt.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner along with the activity.
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation built and shown entirely in its constructor; callers create it without
     * keeping a reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key can dismiss it, which leaves the countdown paused like the close and
            // continue buttons do.
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonequis = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // if decline button is clicked, close the custom dialog
            buttonequis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused.
                    dialog.dismiss();
                }
            });

           buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops the timer before leaving so no pending tick can open MainActivity4.
                    // This activity is then finished and the workout's overview screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno4.class));
                }
            });

            // if decline button is clicked, close the custom dialog
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the user still presses the screen's continue button
                    // to resume the countdown.
                    dialog.dismiss();
                }
            });


            // Shown right away, on top of the paused exercise screen.
            dialog.show();
        }
    }

}
