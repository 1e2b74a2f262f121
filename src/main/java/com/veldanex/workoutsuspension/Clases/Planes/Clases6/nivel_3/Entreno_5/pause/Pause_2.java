/*
 * Runs a 55-second rest screen before the exercise that MainActivity2 shows. The screen shows the
 * upcoming exercise and animates it from a GIF asset. It counts down on a label and a rotated
 * progress bar. When time runs out it may whistle and speak the exercise name, then opens
 * MainActivity2 and closes this screen and the ones beneath it. Pause, info, detail, share, close
 * and Back set isPaused, and left, right and the exit dialog set isCanceled. The timer checks both
 * flags on every tick and stops itself. Continue alone resumes, by starting a new timer from
 * timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_5.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only when the left button returns to MainActivity1. The other four
     * fields describe this screen's exercise: the name is announced when moving to MainActivity2,
     * and all four are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in seconds, set to 55 in onCreate. It sets the first timer's length and is also
     * the scale factor in the progress calculation.
     */
    private int  duration;
    /**
     * Default preferences are read on each use, so the "pito" and "voz" settings apply at the
     * moment each cue would play.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Created and initialized in onCreate before the timer starts. It is then shared by the timer
     * callbacks and the buttons for their spoken cues.
     */
    private TTSManager ttsManager = null;

    // boolean flag to know if main button was pushed
    private boolean isPaused = false;
    /**
     * Always the current timer: the first one from onCreate, or the latest one built by Continue.
     * This lets Continue and onDestroy cancel the right instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only on paths that leave this screen. It keeps a stale countdown from opening
     * MainActivity2 after the user has gone elsewhere.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;

    /**
     * Given to the ad request builder as a test device ID.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        int orientation = Configuration.ORIENTATION_PORTRAIT;
        setRequestedOrientation(orientation);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);

        // The info dialog pauses both the GIF and the countdown. Closing that dialog does not
        // resume them; only Continue does.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno5 dialog = new DialogInfoClases6Nivel3Entreno5(Pause_2.this);
            }
        });


        // The z11 name is used only by the left button. The z15 strings and GIF belong to the
        // exercise shown on this screen.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);




        gifImageView  = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // Reads the whole asset into a byte array for the GIF view. If opening or reading
            // fails, the exception is swallowed, leaving the view blank while the countdown still
            // runs.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the ejer2 icon's shape and paints it entirely in the red color from
        // resources.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);






        // Final local copies, so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info_more = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown cannot finish and open
        // MainActivity2 while the user is reading.
        info_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent Exercise = new Intent(Pause_2.this , DetailActivityClases.class);
                Exercise.putExtra("titulo", title);
                Exercise.putExtra("desc", desc);
                Exercise.putExtra("gif", gif);
                Exercise.putExtra("video", video);
                startActivity(Exercise);
            }
        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Loads the banner once during creation; its lifecycle is then driven by onPause, onResume
        // and onDestroy.
        setUpBottomBanner();

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always yields 55, so the first timer runs 55 × 1000 = 55000 ms.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With a 180-degree rotation, the falling progress value drains the bar from the opposite
        // end compared with an unrotated bar.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);




        long timeRemaining_progressBar = duration*1000;

        // Ticks every 100 ms, so the label and bar refresh about ten times a second. This interval
        // also bounds how long a pause takes to stop the timer.
        countDownTimer = new CountDownTimer(timeRemaining_progressBar, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                // When a tick sees a flag, it stops the timer without storing its value.
                // timeRemaining therefore keeps the value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // The label shows whole seconds truncated, so 54999 ms shows 54. The bar
                    // receives millis / (duration × 10), in effect a percentage: 55000 / 550 = 100
                    // at the start, 27500 / 550 = 50 halfway, and under 550 ms gives 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress
                    int i = (int) ((millisUntilFinished) / (duration * 10));

                    // Update Progressbar
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                }

            }

            // onFinish returns at once if isPaused or isCanceled is set. Otherwise, reaching the
            // end of the countdown moves on to MainActivity2.
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // "pito" controls the whistle and "voz" the spoken cues; both default to true when
                // the key was never stored.
                if(sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}

                if(sharedPref.getBoolean("voz", true)){
                    final String ejercicioName_actualiz = ejercicioName;
                    ttsManager.initQueue(ejercicioName_actualiz);
                }

                // Forces the bar to 0, since the last tick can leave a small value such as 1 at
                // 600 ms.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from MainActivity2 does not return to this pause screen.
                finishAffinity();

            }
        }.start();


        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        // Close shows the exit dialog and pauses. If the dialog is dismissed without exiting, the
        // screen stays paused until Continue.
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Paused before the system chooser covers the screen. The shared content is a fixed
        // plain-text message.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;


                // Speaks the resume phrase before the animation and countdown restart.
                if(sharedPref.getBoolean("voz", true)){
                    String sn_continue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continue);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemaining_actualiz = timeRemaining;


                // isPaused was just cleared, so an old timer that has not ticked since the pause
                // would start counting again alongside the new one. Cancelling it explicitly
                // prevents two timers from driving the label and the finish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If continue is tapped before the first tick, timeRemaining is still 0, and the
                // new timer will most likely finish almost at once and go to MainActivity2.
                countDownTimer = new CountDownTimer(timeRemaining_actualiz, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            // duration is unchanged, so the resumed timer uses the same scale;
                            // resuming at 20000 ms shows 20 seconds and progress 36 (20000 / 550,
                            // truncated).
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate progress
                            int i = (int) ((millisUntilFinished) / (duration * 10));

                            // Update Progressbar
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName_actualiz2 = ejercicioName;
                            ttsManager.initQueue(ejercicioName_actualiz2);
                        }

                        progressBar.setProgress(0);

                        // Ends exactly as the first timer does: MainActivity2 with no transition
                        // animation, then finishAffinity.
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // The only pausing control that also speaks a cue; info, detail, share, close and Back
        // pause silently.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Speaks the localized pause phrase only when the "voz" setting allows it.
                if(sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });


        // ACCION DEL BOTON Left
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating, so the old timer cannot finish later and
                // open MainActivity2 on top of MainActivity1.
                isPaused = true;
                isCanceled = true;


                // Announces the name from z11, the exercise the left button returns to.
                if(sharedPref.getBoolean("voz", true)){
                    final String ejercicioName_actualiz3 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName_actualiz3);}

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes and the
                // activities beneath it stay in the task.
                finish();
            }
        });


        // ACCION DEL BOTON Right
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the left button: stop the timer first, then go forward to MainActivity2,
                // announcing the current exercise.
                isPaused = true;
                // isCanceled makes the old timer's onFinish return early, since MainActivity2 is
                // already being opened here.
                isCanceled = true;


                if(sharedPref.getBoolean("voz", true)){
                    final String ejercicioName_actualiz4 = ejercicioName;
                    ttsManager.initQueue(ejercicioName_actualiz4);}

                // Opens the same screen a finished countdown would, but without the whistle and
                // with finish instead of finishAffinity.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example when returning
        // from the detail screen. The countdown stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF while hidden; the timer is handled through the flags and onDestroy.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It shows the exit dialog and pauses, like the close
        // button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Builds and shows its dialog inside the constructor, so callers do not need to keep the
     * instance. As an inner class, its buttons can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, Back or a tap outside dismisses the dialog. Like the X and
            // continue buttons, that leaves the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);



            // ACCION DEL BOTON
            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing with the X only dismisses; the screen stays paused.
                    dialog.dismiss();
                }
            });

            // ACCION DEL BOTON
            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // isCanceled makes the running timer stop on its next tick, so it does not go
                    // on to MainActivity2 after the user leaves the routine.
                    isCanceled = true;

                    dialog.dismiss();
                    // This screen finishes first, and then the routine's screen,
                    // Clase6Nivel3Entreno5, is started from the activity's context.
                    Pause_2.this.finish();
                    Pause_2.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));

                }
            });

            // ACCION DEL BOTON
            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not resume. The countdown restarts only through the screen's
                    // own Continue button.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }



    private void setUpBottomBanner() {

        // Marks requests from the device with DEVICE_ID as test requests before loading the
        // banner.
        final AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener changes nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });


    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        // Pauses the banner along with the activity. The countdown relies on its own flags rather
        // than on this callback.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        // Resumes the banner along with the activity; a paused countdown stays paused.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending tick or finish from updating views or starting
        // MainActivity2 after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
