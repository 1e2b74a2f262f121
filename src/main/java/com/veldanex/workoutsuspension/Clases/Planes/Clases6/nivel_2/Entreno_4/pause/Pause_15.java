/*
 * A rest screen that shows the next exercise (the title and GIF of row 08 in the info dialog) and
 * counts down ten seconds. When the count ends it plays the whistle and speaks the exercise name,
 * as the "pito" and "voz" preferences allow, then opens MainActivity15 and calls finishAffinity.
 * Every interruption sets isPaused: the pause, info, detail, share and close buttons and the back
 * key. The running timer reads that flag on its next tick and cancels itself, and timeRemaining
 * keeps the value from the last tick. Only the continue button clears isPaused; it builds a fresh
 * timer for timeRemaining. The arrow buttons cancel the countdown and open MainActivity7 or
 * MainActivity15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity
{
    /**
     * Set once in onCreate. ejercicio0Name is spoken when going back, ejercicioName when going
     * forward or when the count ends, and the other three are passed to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds. It also sets the progress scale, because both timers
     * divide by duration * 10.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every spoken cue on this screen goes through initQueue
     * on this instance.
     */
    private TTSManager ttsManager = null;
    /**
     * Timers read these flags on every tick and cancel themselves, so setting either one stops
     * whichever timer is running.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current. The continue button replaces it, and onDestroy cancels the
     * one held at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrow buttons and by the exit choice of the close
     * dialog. A timer that ticks or finishes afterwards then does nothing, so it does not start
     * MainActivity15 as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the continue button
     * uses it as the new timer's length. It stays 0 until a first tick stores a value.
     */
    private long timeRemaining = 0;

    // AdMob test device
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        /** INFO */
        ImageView info = (ImageView) this.findViewById(R.id.buttonInfoClases);
        // The listener runs only after onCreate returns, by which time gifImageView has been
        // assigned. Closing the info dialog does not resume anything; the count restarts only
        // through the continue button.
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // [START CUADRO DIÁLOGO INFO CLASES]
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno4(Pause_15.this);
                // [END CUADRO DIÁLOGO INFO CLASES]
            }
        });

        /**                        [START VARIABLES Y TEXTVIEW]                 */

        /** EJERCICIO 00 */
        ejercicio0Name = getResources().getString(R.string.z52);
        /** EJERCICIO 01 */
        ejercicioName = getResources().getString(R.string.z55);
        // These names come from the same string resources as rows 07 and 08 of the info dialog, so
        // the previous and next exercises here match that list.
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";


        // [SETTEXT TÍTULO DEL EJERCICIO]
        TextView Text = (TextView) this.findViewById(R.id.titulo);
                 Text.setText(ejercicioName);


        /**                        [START GIF]                 */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // As in the info dialog, the whole asset is read into memory. If it cannot be opened or
        // read, the IOException is caught and the screen runs without animation, while onStart and
        // the buttons still call start and stop on the view.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){}
        /**                        [END GIF]                   */


        /**                        [START IMAGES]              */
        ImageView ejer8 = (ImageView) this.findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red colour resource.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        /**                        [START DETAIL ACTIVITY]     */
        final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;
        // The final copies exist because an anonymous listener can capture only effectively final
        // locals. They hold the values as set above.
        LinearLayout linearLayout = this.findViewById(R.id.info);
                     linearLayout.setOnClickListener(new View.OnClickListener()
                     {
                         @Override
                         public void onClick(View view)
                         {
                             gifImageView.stopAnimation();
                             // Pausing before the detail activity opens stops the count from
                             // running out and opening the next workout while the detail screen is
                             // in front.
                             isPaused = true;

                             // The four extra keys "titulo", "desc", "gif" and "video" must match
                             // wherever these extras are read.
                             Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                             intent.putExtra("titulo",titu);
                             intent.putExtra("desc",des);
                             intent.putExtra("gif",g);
                             intent.putExtra("video",v);
                             startActivity(intent);
                         }
                     });

        /** ADS BANNER */
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner is assigned, because setUpBottomBanner dereferences it.
        setUpBottomBanner();

        TextView textPaused = this.findViewById(R.id.textPausa);
                 textPaused.setText(R.string.preparate);

        /************************************************************
         *                    [START CRONÓMETRO]                    *
         ***********************************************************/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is a fixed string parsed into seconds: "10" becomes 10, so the first
        // timer runs 10 * 1000 = 10000 ms with a tick every 100 ms.
        String timeDuration = "10";
        duration = Integer.parseInt(timeDuration);

        progressBar = this.findViewById(R.id.progressBar);
        progressBar.setRotation(180); // rotating the progress bar by 180 degrees
        textView = this.findViewById(R.id.timer);

        // INICIANDO TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because a spoken cue can come from onFinish or from
        // any button.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) // timeInterval - 100ms
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Check if paused, if paused stop the timer.
                if(isPaused || isCanceled)
                {
                    // Cancelling from inside onTick is how a pause takes effect. The flag is seen
                    // within one 100 ms interval, and timeRemaining keeps the value from the
                    // previous tick.
                    cancel();
                } else
                {
                    // Integer division truncates: with 7450 ms left the label shows "7" and
                    // progress is 7450 / (10 * 10) = 74, so the bar falls from 100 toward 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish()
            {
                // This guard stops a timer that ends after a pause or an exit from playing cues or
                // opening the next workout.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and the spoken name are on
                // unless false has been stored under "pito" or "voz".
                if(sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true))
                {
                    String toSpeakText = ejercicioName;
                    ttsManager.initQueue(toSpeakText);
                }
                progressBar.setProgress(0);

                /** WORKOUT SIGUIENTE */
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. The arrow buttons call finish, which closes only this screen.
                finishAffinity();
            }
        }.start();
        /************************************************************
         *                     [END CRONÓMETRO]                     *
         ***********************************************************/

        /** [START BUTTON CERRAR] */
        ImageView buttonCerrar = (ImageView) this.findViewById(R.id.buttonClose);
        // The dialog opens and the count pauses in the same click, so the timer is stopped
        // whatever the user picks. Only the exit choice leaves the screen.
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // [START CUADRO DIÁLOGO CERRAR RUTINA]
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // [END CUADRO DIÁLOGO CERRAR RUTINA]
            }
        });
        /** [END BUTTON CERRAR] */


        /** BOTÓN COMPARTIR */
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing first keeps the count from running out while the share chooser is open.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /************************************************************
         *                   [START BOTÓN CONTINUAR]                *
         ***********************************************************/
        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click does nothing unless the count is paused, so a second timer is never
                // started next to one that is still running.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
                }

                gifImageView.startAnimation();
                // Resume TIMER
                isPaused = false;
                isCanceled = false;

                // This local shadows the field and holds milliseconds, not seconds, which is why
                // the progress formula below names Pause_15.this.duration.
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so it cannot tick or
                    // finish alongside the new one even if it has not yet seen the pause flag.
                    countDownTimer.cancel();
                }
                // If no tick ran before the pause, timeRemaining is still 0 and this timer is
                // created with a length of zero.
                countDownTimer = new CountDownTimer(
                                                                         duration, 100)
                                                                         {// timeInterval - 100ms

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        // Check if paused, if paused stop the timer.
                        if(isPaused || isCanceled)
                        {
                            cancel();
                        } else
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The field keeps the first run's scale: 4300 ms left gives 4300 / 100
                            // = 43, so the bar continues from where it stopped.
                            int progress = (int) (millisUntilFinished / (Pause_15.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // This onFinish repeats the first timer's steps, so any change to the cues
                        // or to the next screen has to be made in both places.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true))
                        {
                            String toSpeakText = ejercicioName;
                            ttsManager.initQueue(toSpeakText);
                        }
                        progressBar.setProgress(0);

                        /** WORKOUT SIGUIENTE */
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //0 for no animation
                        finishAffinity();

                    }
                }.start();
            }
        });
        /************************************************************
         *                    [END BOTÓN CONTINUAR]                 *
         ***********************************************************/



        /************************************************************
         *                 [START BOTÓN PAUSA TIMER]                *
         ***********************************************************/
        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing leaves timeRemaining and the label unchanged; the spoken pause cue plays
                // only when "voz" allows it.
                gifImageView.stopAnimation();
                // Pause the TIMER
                isPaused = true;

                if(sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(getResources().getString(R.string.sn_pause));
                }
            }
        });
        /************************************************************
         *                  [END BOTÓN PAUSA TIMER]                 *
         ************************************************************/

        /******************************************************************************************
         *                              BOTÓN - ATRÁS/ADELANTE                                    *
         ******************************************************************************************/

        ImageView left = this.findViewById(R.id.left);
                 left.setOnClickListener(new View.OnClickListener()
                 {
                     @Override
                     public void onClick(View v)
                     {
                         // Finish the TIMER
                         isPaused = true;
                         // Setting both flags makes the current timer cancel on its next tick and
                         // turns its onFinish into a no-op, so leaving cannot also open
                         // MainActivity15 from the timer.
                         isCanceled = true;

                         if(sharedPref.getBoolean("voz", true))
                         {
                             String toSpeakText = ejercicio0Name;
                             ttsManager.initQueue(toSpeakText);
                         }

                         // Back opens MainActivity7 and speaks the previous exercise's name.
                         // Forward skips the rest and opens MainActivity15 with the next name.
                         Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                         startActivity(intent);
                         overridePendingTransition(0, 0); //0 for no animation
                         finish();
                     }
                 });
        ImageView right = this.findViewById(R.id.right);
                 right.setOnClickListener(new View.OnClickListener()
                 {
                     @Override
                     public void onClick(View v)
                     {
                         // Finish the TIMER
                         isPaused = true;
                         isCanceled = true;

                         if(sharedPref.getBoolean("voz", true))
                         {
                             String toSpeakText = ejercicioName;
                             ttsManager.initQueue(toSpeakText);
                         }

                         Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                         startActivity(intent);
                         overridePendingTransition(0, 0); //0 for no animation
                         finish();
                     }
                 });
        /******************************************************************************************
         *                          END BOTÓN - ATRÁS/ADELANTE                                    *
         ******************************************************************************************/
    }

    
    /** HILOS GIFS */
    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs after onCreate has assigned gifImageView. It restarts the animation each
        // time the screen becomes visible, whatever the pause state of the count.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown is left as it is.
        gifImageView.stopAnimation();
    }

    /**
     * Because super is not called, back never closes the screen directly. It opens the exit dialog
     * and pauses, as the close icon does.
     */
    public void onBackPressed()
    {
        // [START CUADRO DIÁLOGO CERRAR RUTINA]
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
        // [END CUADRO DIÁLOGO CERRAR RUTINA]
    }


    /** [START CUADRO DIÁLOGO CERRAR RUTINA] */
    private class DialogCerrarRutina
    {
        /**
         * An inner, non-static class, so its listeners can set isCanceled and finish the enclosing
         * activity. Constructing it is what shows the dialog.
         */
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                });

            salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // isCanceled is set before leaving, so a timer that is still held cannot fire
                    // onFinish and open the next workout after the screen is gone.
                    isCanceled = true;

                    dialog.dismiss();
                    Pause_15.this.finish();
                    // Opens Clase6Nivel2Entreno4 in place of this screen, which has just been
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener()
                                                  {
                                                      @Override
                                                      public void onClick(View v)
                                                      {
                                                          // This choice only closes the dialog; the count
                                                          // stays paused until the screen's own continue
                                                          // button is pressed.
                                                          dialog.dismiss();
                                                      }
                                                  });

            dialog.show();
        }
    }
    /** [END CUADRO DIÁLOGO CERRAR RUTINA] */


    /************************************************************
     *                  ADVIEWS DE ABAJO - START                *
     ***********************************************************/
    private void setUpBottomBanner()
    {
        // addTestDevice marks requests from the device with this id as test requests in the Mobile
        // Ads SDK.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }
   /************************************************************
    *                    ADVIEWS DE ABAJO - END                *
    ***********************************************************/

    /************************************************************
     *                  ADVIEWS - START                         *
     **********************************************************/
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here keeps a timer that is still counting from running onFinish and
            // starting MainActivity15 after the activity is destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
    /***********************************************************
    *                       ADVIEWS - END                      *
    ***********************************************************/
}
