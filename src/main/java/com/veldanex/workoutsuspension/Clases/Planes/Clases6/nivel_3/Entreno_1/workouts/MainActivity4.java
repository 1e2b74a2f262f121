/*
 * Runs one timed exercise step: the screen shows the exercise title, a GIF read from the assets
 * and a 40-second countdown drawn on a text view and a reversed progress bar. Buttons pause and
 * resume the countdown, open the exercise details, share, or jump to Pause_4 or Pause_5. A close
 * dialog and the back key offer to leave the routine. Every timer callback reads the isPaused and
 * isCanceled flags, so setting either one stops the running timer at its next tick. When the
 * countdown ends, the step can whistle and speak the next exercise, then replaces itself with
 * Pause_5.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate, after the listeners are set; only the tick callbacks and
     * onCountdownFinish write to it.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, parsed from the fixed text "40"; it sets both the first timer's
     * length and the divisor of the progress value.
     */
    private int duration;
    /**
     * Started and stopped by the lifecycle callbacks and by each button that pauses, so the
     * animation follows the countdown state.
     */
    private GifImageView gifImageView;


    //--------para sonidos ---------
    private TTSManager ttsManager = null;
    //--------para sonidos ---------

    //Anuncios
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Found and loaded in onCreate through setUpBottomBanner; the lifecycle methods null-check it
     * before forwarding resume, pause and destroy.
     */
    private AdView mBottomBanner;

    // Initial pause
    private boolean isPaused = false;
    /**
     * Holds the timer that is counting now; Continue replaces it with a new one, and onDestroy
     * cancels whichever one is held.
     */
    private CountDownTimer countDownTimer;

    // Set when the running timer has to stop for good
    private boolean isCanceled = false;

    // So we know where to continue in the timer
    private long timeRemaining = 0;

    /**
     * Default preferences: the "voz" key turns spoken cues on and "pito" turns on the end whistle,
     * and both count as true when the key is missing.
     */
    private SharedPreferences sharedPref;

    /**
     * Data for the exercise shown here; ejercicioNext is only spoken, by the right button and at
     * the end of the countdown, since both of those lead to Pause_5.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //----------------INICIO Ventana Informacion del Ejercicio----------------
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Pauses like the pause button but without a spoken cue;
                                        // the running timer sees isPaused at its next tick and
                                        // cancels itself.
                                        gifImageView.stopAnimation();
                                        isPaused = true;
                                        new DialogInfoClases6Nivel3Entreno1(MainActivity4.this);
                                    }
                                }
        );
        //----------------FINAL Ventana Informacion del Ejercicio----------------
// Ejercicio actual

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        // Passed on to the detail screen under the key video and not used anywhere else here.
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);
// Foto superior
    ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //Titulo
         TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Imagen gif animada
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on an IOException the view stays without
        // animation and the rest of the setup carries on.
        String imgGif = ejercicioGif;
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(imgGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so that the anonymous listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        //ICONO
        int resid = R.drawable.ic_tool_8;
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(resid);
        //-------------------------------FIN primer ejercicio-------------------------------------------

        // ###### Ventanas con informacion de los ejercicios ###################
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener()
                                    {
                                        public void onClick(View v)
                                        {
                                            gifImageView.stopAnimation();
                                            isPaused = true;
                                            // Sends the four exercise values under the keys
                                            // titulo, desc, gif and video; this activity stays
                                            // underneath in the paused state, so the user resumes
                                            // it with Continue on return.
                                            Intent nextScreen = new Intent(MainActivity4.this, DetailActivityClases.class);
                                            nextScreen.putExtra("titulo", titulo0);
                                            nextScreen.putExtra("desc", desc0);
                                            nextScreen.putExtra("gif", gif0);
                                            nextScreen.putExtra("video", video0);
                                            startActivity(nextScreen);
                                        }
                                    }
        );

        //------------- Preferencias  --------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //-------------------------------------------- ANUNCIO BANNER PEQUEÑO  ------------------------------------------

        String valor ="40";
        duration = Integer.parseInt(valor);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner to be found first, since the method loads the ad straight into it.
        setUpBottomBanner();

        // click en continuar
        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(View v)
                                          {
                                              // Continue only acts after something has paused the
                                              // step, so a second timer is never started next to
                                              // one that is still running.
                                              if (!isPaused) return;
                                              gifImageView.startAnimation();
                                              isPaused = false;
                                              isCanceled = false;
                                              long milles = timeRemaining;

                                              // Cancels the old timer directly as well, so a timer
                                              // that has not yet ticked since the pause cannot
                                              // fire again alongside the new one.
                                              if (countDownTimer != null) {
                                                  countDownTimer.cancel();
                                              }
                                              // Continue does nothing while the countdown runs, so only one timer counts down.
                                              countDownTimer = new CountDownTimer(milles, 100) {
                                                  @Override
                                                  public void onTick(long millisUntilFinished) {
                                                      if (isPaused || isCanceled) {
                                                          cancel();
                                                      } else {
                                                          textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                          // With duration 40 the divisor is 400, so 40000 ms
                                                          // left gives 100, 20000 gives 50 and anything under
                                                          // 400 gives 0; the value is the remaining share in
                                                          // percent.
                                                          int progress = (int) (millisUntilFinished / ((duration * 10)));
                                                          progressBar.setProgress(progress);

                                                          // Stored on every tick, so a later Continue resumes
                                                          // from the last shown value, which can be up to 100
                                                          // ms behind the real time.
                                                          timeRemaining = millisUntilFinished;
                                                      }
                                                  }

                                                  @Override
                                                  public void onFinish() {
                                                      // A timer stopped by the flags does not move on to
                                                      // the next screen.
                                                      if (isPaused || isCanceled) return;
                                                      onCountdownFinish();
                                                  }
                                              }.start();

                                            //---------------SONIDO------------------------------------------
                                              if (sharedPref.getBoolean("voz", true)) {
                                                  String weiter = getResources().getString(R.string.sn_weiter);
                                                  ttsManager.initQueue(weiter);
                                              }
                                              //-------------------------------------------------------------
                                          }
                                      }
        );

        // click en pausa
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(View v)
                                           {
                                               // No timer is cancelled here; setting isPaused below
                                               // makes the running timer cancel itself on its next
                                               // tick, and timeRemaining keeps the value from the
                                               // last tick.
                                               gifImageView.stopAnimation();

                                               //-----------SONIDO------------------------------------------
                                               if (sharedPref.getBoolean("voz", true)) {
                                                   String pause = getResources().getString(R.string.sn_pause);
                                                   ttsManager.initQueue(pause);
                                               }

                                               //--------------------------------------------------------
                                               isPaused = true;
                                           }
                                       }
        );

        //ICONO izquierdo
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {

                                        // Sets isCanceled as well as isPaused, so the old timer
                                        // can never reach onCountdownFinish after this activity
                                        // has left.
                                        isPaused = true;
                                        isCanceled = true;
                                        // Go back to previous using tts action
                                        //---------------SONIDO------------------------------------------
                                        if (sharedPref.getBoolean("voz", true)) {
                                            String pausa = getResources().getString(R.string.pausa);
                                            String exerciseName = ejercicioName;
                                            // Speaks the pausa text followed by this exercise's
                                            // own name, while the right button and the natural end
                                            // speak the next exercise instead.
                                            ttsManager.initQueue(pausa + exerciseName);
                                        }

                                        Intent nextScreen = new Intent(MainActivity4.this, Pause_4.class);
                                        startActivity(nextScreen);
                                        // Zero arguments turn off the transition animation, and
                                        // finish removes this step from the back stack, so Back on
                                        // the pause screen does not return here.
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                }
        );

        //ICONO derecho

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
                                 {
                                     @Override
                                     public void onClick(View v)
                                     {

                                         // Same stop sequence as the left button; only the spoken
                                         // name and the target screen differ.
                                         isPaused = true;
                                         isCanceled = true;
                                         //---------------SONIDO------------------------------------------
                                         if (sharedPref.getBoolean("voz", true)) {
                                             String pausa = getResources().getString(R.string.pausa);
                                             String exerciseName = ejercicioNext;
                                             ttsManager.initQueue(pausa + exerciseName);
                                         }

                                         //--------------------------------
                                         Intent nextScreen = new Intent(MainActivity4.this, Pause_5.class);
                                         // Skipping ahead leads to the same Pause_5 screen that
                                         // the natural end of the countdown opens.
                                         startActivity(nextScreen);
                                         overridePendingTransition(0, 0);
                                         finish();
                                     }
                                 }
        );

        //ICONO CERRAR -
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
                                        {
                                            public void onClick(View v)
                                            {
                                                // The dialog builds and shows itself in its
                                                // constructor; because isPaused is set, the timer
                                                // stays stopped after the dialog is dismissed, until
                                                // the Continue image is tapped.
                                                new DialogCerrarRutina(MainActivity4.this);
                                                gifImageView.stopAnimation();

                                                isPaused = true;
                                            }
                                        }
        );

        // click en compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Sharing pauses the step, so the countdown does not
                                               // run while the chooser is open.
                                               gifImageView.stopAnimation();
                                               isPaused = true;

                                               // Builds a plain-text send intent with a fixed text
                                               // and lets the system chooser pick the target app.
                                               Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                               i.setType("text/plain");
                                               i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                                               startActivity(Intent.createChooser(i, "Share with"));

                                           }
                                       }
        );
        //---------------------------------------------------------------------------------------------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the falling progress value drains the bar from the other
        // side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //---------------SONIDO------------------------------------------

        ttsManager = new TTSManager();
        // Must run before any speech; the listeners and onCountdownFinish call ttsManager and can
        // only fire after onCreate has returned.
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms, and the timer is asked to tick every 100 ms.
        long milles = duration * 1000;

        // Same callback logic as the timer that Continue builds, so any change to one must be
        // copied into the other.
        countDownTimer = new CountDownTimer(milles, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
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
        // Restarts the animation whenever the screen becomes visible again, for example on return
        // from the detail screen, while the countdown itself still waits for Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the same close dialog as the close icon and pauses
        // the step.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    // Once the countdown is finished, move to post exercise activity
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        // Play an alert sound depending on settings
        if (sharedPref.getBoolean("pito", true)) {
            // Uses the application context, so the sound does not depend on this activity, which
            // finishes just below.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Say the next exercise if sound is enabled
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String exerciseName = ejercicioNext;
            // Queued before finish, so the announcement of the next exercise goes with the change
            // of screen.
            ttsManager.initQueue(pausa + exerciseName);
        }

        // Reached only when neither flag is set, so a paused or skipped step never opens Pause_5
        // twice.
        startActivity(new Intent(MainActivity4.this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }
    //--------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog entirely in the constructor, so callers only create an
         * instance; it is cancelable, so a back press or a tap outside dismisses it just as the
         * cross and Continuar do.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the shape of the custom layout show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // isCanceled is set first so the held timer cannot finish the step;
                    // finishAffinity then closes the activities of this task before
                    // Clase6Nivel3Entreno1 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));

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

    //-----------------------------------------------------------------------------
    //-------------------------------------PUBLICIDAD BANNER--------------------------------
    private void setUpBottomBanner() {
        // Marks the device id given in DEVICE_ID as a test device in the ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the outcome of loading the ad does not change anything in
        // this screen.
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
        // Forwards the lifecycle to the banner only if onCreate got far enough to assign it.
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
        // Cancels the held timer so no tick or finish callback runs against views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //---------------------FIN publicidad en ventana---------------------------------------------------

}
