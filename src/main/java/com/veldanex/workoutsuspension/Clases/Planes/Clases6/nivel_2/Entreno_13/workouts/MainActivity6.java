/*
 * Runs one timed exercise screen of a workout: it loads a GIF from assets, shows a 20-second
 * countdown with a text readout and progress bar, and then opens the next pause screen. Pausing
 * works through shared flags. The pause button only sets isPaused, the running CountDownTimer
 * cancels itself on its next tick, and resume builds a fresh timer from the last saved
 * timeRemaining. isCanceled marks a screen that is being left, so a late tick or finish cannot
 * start navigation a second time. The "voz" and "pito" preferences decide whether TTSManager
 * speaks and whether a whistle plays on the way out.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each button that leaves or interrupts the exercise sets isPaused, and often isCanceled, before
 * doing anything else, because both timer callbacks read these flags.
 */
public class MainActivity6 extends AppCompatActivity {

   private GifImageView gifImageView;
   private TextView textView;
   private ProgressBar progressBar;
   private TTSManager ttsManager = null;
   private AdView mBottomBanner;
   private SharedPreferences sharedPref;
   /**
    * Countdown length in seconds; it also scales the progress bar value in both timers.
    */
   private int duration;
   /**
    * Read by both timers on every tick; true makes the running timer cancel itself on its next
    * tick.
    */
   private boolean isPaused = false;
   private CountDownTimer timer;
   /**
    * Set when the screen is being left, so onFinish cannot also call onCountdownFinish and open a
    * second pause screen.
    */
   private boolean isCanceled = false;
   /**
    * Last millisUntilFinished seen by a running tick; resume starts its new timer from this value.
    */
   private long timeRemaining = 0;
   String ejercicioName;
   String ejercicioGif;
   String ejercicioDesc;
   String ejercicioVideo;
   /**
    * Spoken after the pause prompt when moving forward; here it uses the same string resource as
    * ejercicioName.
    */
   String ejercicioNext;

   // HIER GERÄTE ID EINTRAGEN
   // DEVICE ID HIER EINTRAGEN
   public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      setContentView(R.layout.activity_clase_ejercicio_tabata);

      ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
      buttonInfoClases.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The info dialog does not touch the timer; setting isPaused lets the timer's next
            // tick cancel it, and continuing then needs the resume button.
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases6Nivel2Entreno13(MainActivity6.this);
         }
      });

      ejercicioName = getResources().getString(R.string.z15);
      ejercicioDesc = getResources().getString(R.string.Desc_z15);
      ejercicioGif = "z15.gif";
      ejercicioVideo = "SzlE8B9SV6U";
      ejercicioNext = getResources().getString(R.string.z15);

      ImageView btnFlechita = findViewById(R.id.image);
      btnFlechita.setImageResource(R.drawable.clases_06);

      TextView btnTitulo = findViewById(R.id.titulo);
      btnTitulo.setText(ejercicioName);

      gifImageView = findViewById(R.id.gifImageView);

      // If the asset cannot be read, the exception is ignored, the view shows no animation and the
      // rest of setup still runs.
      try {
         InputStream inputStream = getAssets().open(ejercicioGif);
         byte[] bytes = IOUtils.toByteArray(inputStream);
         gifImageView.setBytes(bytes);
         gifImageView.startAnimation();
      } catch (IOException ex) {
      }

      // Final copies so the anonymous click listener below can put them into the detail Intent.
      final String titu = ejercicioName;
      final String des = ejercicioDesc;
      final String gif = ejercicioGif;
      final String video = ejercicioVideo;

      ImageView ejer6 = findViewById(R.id.ejer6);
      ejer6.setImageResource(R.drawable.ic_tool_8);

      LinearLayout btn12 = findViewById(R.id.info);
      btn12.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
         }
      });

      sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
      String duraction = "20";
      // The length is parsed from a fixed "20", not read from sharedPref, so every run lasts 20
      // seconds.
      duration = Integer.parseInt(duraction);

      mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
      setUpBottomBanner();

      // Pause/Resume function
      ImageView continuar = findViewById(R.id.continuar);
      continuar.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Resume only acts after a pause; without this check a second timer would start while
            // the first is still running.
            if (!isPaused) return;
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Copies the saved time into a local before the new timer's ticks begin overwriting
            // the field.
            long timeRemaining = MainActivity6.this.timeRemaining;

            // The old timer may not have seen isPaused yet; cancelling it keeps two timers from
            // ticking at once and both reaching onCountdownFinish.
            if (timer != null) {
                timer.cancel();
            }
            timer = new CountDownTimer(timeRemaining, 100) {
               @Override
               public void onTick(long millisUntilFinished) {
                  if (!isPaused && !isCanceled) {
                     textView.setText(String.valueOf(millisUntilFinished / 1000));

                     // Aktualisiere den Fortschrittsbalken
                     int progress = (int) (millisUntilFinished / (duration * 10));
                     progressBar.setProgress(progress);

                     MainActivity6.this.timeRemaining = millisUntilFinished;
                  } else {
                     // A tick after pause or cancel stops this timer; the remaining time stays at
                     // the last value saved above.
                     cancel();
                  }
               }

               @Override
               public void onFinish() {
                  // A timer that ran out just as the user paused or left must not move on to the
                  // next screen.
                  if (isPaused || isCanceled) return;
                  onCountdownFinish();
               }
            }.start();

            // ttsManager is created later in onCreate, but this code only runs on a click, after
            // onCreate has finished.
            if (sharedPref.getBoolean("voz", true)) {
               //get string from resources
               String weiter = getResources().getString(R.string.sn_weiter);
               //init the text that is spoken
               ttsManager.initQueue(weiter);
            }
         }
      });

      ImageView pausa = findViewById(R.id.pausa);
      pausa.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Only sets the flag; the timer keeps running until its next tick, within about 100
            // ms, sees isPaused and cancels itself.
            gifImageView.stopAnimation();

            if (sharedPref.getBoolean("voz", true)) {
               //get string from resources
               String pause = getResources().getString(R.string.sn_pause);
               //init the text that is spoken
               ttsManager.initQueue(pause);
            }

            isPaused = true;
         }
      });

      ImageView left = findViewById(R.id.left);
      left.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // Both flags are set before leaving so the running timer neither updates views nor
            // fires onCountdownFinish while the activity finishes.
            isPaused = true;
            isCanceled = true;

            //press sound switch
            if (sharedPref.getBoolean("voz", true)) {
               //get string form resources
               String textoPausa = getResources().getString(R.string.pausa);
               final String name = ejercicioName;
               //init the text that is spoken
               ttsManager.initQueue(textoPausa + name);
            }

            // Going back opens Pause_6, while skipping forward and a finished countdown both open
            // Pause_7.
            Intent add_intent = new Intent(MainActivity6.this, Pause_6.class);
            startActivity(add_intent);
            // Zero animations make the switch between exercise and pause screens instant; finish
            // keeps this exercise off the back stack.
            overridePendingTransition(0, 0);
            finish();
         }
      });

      ImageView right = findViewById(R.id.right);
      right.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // Same guard as the back button: the countdown must stop before Pause_7 opens, or
            // onCountdownFinish could open it a second time.
            isPaused = true;
            isCanceled = true;

            //press sound switch
            if (sharedPref.getBoolean("voz", true)) {
               //get string from resources
               String textoPausa = getResources().getString(R.string.pausa);
               final String next = ejercicioNext;
               //init the text that is spoken
               ttsManager.initQueue(textoPausa + next);
            }

            Intent add_intent = new Intent(MainActivity6.this, Pause_7.class);
            startActivity(add_intent);
            overridePendingTransition(0, 0);
            finish();
         }
      });

      // Ask before closing the routine
      ImageView btnCerrar = findViewById(R.id.buttonClose);
      btnCerrar.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The dialog shows itself in its constructor, so the unused local is enough to display
            // it.
            DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
            gifImageView.stopAnimation();
            // Dismissing the dialog with "no" or the close icon leaves isPaused true, so the user
            // resumes with the continue button.
            isPaused = true;
         }
      });

      // Share the app's store link
      ImageView btnCompartir = findViewById(R.id.buttonShare);
      btnCompartir.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Pauses the exercise while the share chooser is open.
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
         }
      });

      // The progress bar and the timer text must be found before timer.start() below, because the
      // first tick writes to both.
      progressBar = findViewById(R.id.progressBar);
      // The 180-degree rotation makes the bar drain in the opposite direction as progress falls
      // from 100 toward 0.
      progressBar.setRotation(180f);
      textView = findViewById(R.id.timer);

      // TextToSpeech
      ttsManager = new TTSManager();
      // Set up before any click can reach initQueue; each spoken prompt goes through this one
      // instance.
      ttsManager.init(MainActivity6.this);

      // Countdown
      long durationInMillis = duration * 1000;
      timer = new CountDownTimer(durationInMillis, 100) {
         @Override
         public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
               textView.setText(String.valueOf(millisUntilFinished / 1000));

               // Aktualisiere den Fortschrittsbalken
               int progress = (int) (millisUntilFinished / (duration * 10));
               progressBar.setProgress(progress);

               MainActivity6.this.timeRemaining = millisUntilFinished;
            } else {
               // Same self-cancel as in the resume timer; both timers share isPaused, isCanceled
               // and timeRemaining.
               cancel();
            }
         }

         @Override
         public void onFinish() {
            if (isPaused || isCanceled) return;
            onCountdownFinish();
         }

      };

      // Starts automatically, so the countdown begins as soon as the screen opens, with no press
      // of the continue button.
      timer.start();
   }


   @Override
   protected void onStart() {
      super.onStart();
      // Restarts the GIF whenever the screen becomes visible again; the countdown is not restarted
      // here.
      gifImageView.startAnimation();
   }

   @Override
   protected void onStop() {
      super.onStop();
      gifImageView.stopAnimation();
   }

   @Override
   public void onBackPressed() {
      // Back asks for confirmation instead of closing the screen and pauses the exercise while the
      // dialog is open.
      DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
      gifImageView.stopAnimation();
      isPaused = true;
   }

   /**
    * Builds and shows a confirmation dialog as a side effect of construction; it reaches the
    * activity's flags through the inner-class link.
    */
   private class DialogCerrarRutina {
      private DialogCerrarRutina(Context context) {
         final Dialog dialog = new Dialog(context);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         // Cancelable, so tapping outside or pressing back dismisses it, like the "no" and close
         // buttons, and the exercise stays paused.
         dialog.setCancelable(true);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

         ImageView close = dialog.findViewById(R.id.buttonCerrar);
         Button buttonSi = dialog.findViewById(R.id.buttonSalir);
         Button buttonNo = dialog.findViewById(R.id.buttonContinuar);

         close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
         });

         buttonSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Set before finishAffinity so a pending timer finish does not open a pause screen
               // after the routine has been left.
               isCanceled = true;
               dialog.dismiss();
               // Clears this task's activities, then opens the plan screen fresh with
               // Clase6Nivel2Entreno13.
               finishAffinity();
               startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
            }
         });

         buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
         });

         dialog.show();
      }
   }

   /**
    * Reached only from a timer's onFinish when neither flag is set; it resets the bar, plays the
    * cues the preferences allow, and moves forward.
    */
   private void onCountdownFinish() {
      // Fortschrittsbalken auf 0 setzen
      progressBar.setProgress(0);

      // Sound switch
      if (sharedPref.getBoolean("pito", true)) {
         //play sound
         SoundPool.playWhistle(getApplicationContext());
      }

      // Press sound switch
      if (sharedPref.getBoolean("voz", true)) {
         //get string form resources
         String pausa = getResources().getString(R.string.pausa);
         // The "pausa" prompt and the next exercise name are joined with no separator and spoken
         // as one utterance.
         final String next = ejercicioNext;
         //init the text that is spoken
         ttsManager.initQueue(pausa + next);
      }

      startActivity(new Intent(MainActivity6.this, Pause_7.class));
      overridePendingTransition(0, 0);
      // Finishing here keeps the completed exercise off the back stack, matching the skip buttons.
      finish();
   }

   private void setUpBottomBanner() {
      // The request is tagged for the DEVICE_ID test device before the banner loads it.
      AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
      mBottomBanner.loadAd(adRequest);
      // The listener only has empty callbacks, so ad events change nothing on this screen.
      mBottomBanner.setAdListener(new AdListener() {
         @Override
         public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
         }

         @Override
         public void onAdClosed() {
            // Code to be executed when the user is about to return to the app after tapping on an ad.
         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();
      // The null check guards the case where the banner was never assigned.
      if (mBottomBanner != null) {
         mBottomBanner.resume();
      }
   }

   @Override
   public void onPause() {
      // Pauses only the ad banner; the countdown keeps running unless the user paused it through
      // isPaused.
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
      // Cancelling stops further ticks or onFinish calls from touching views or starting
      // activities after destruction.
      if (timer != null) {
          timer.cancel();
      }
      if (mBottomBanner != null) {
         mBottomBanner.destroy();
      }
   }
}
