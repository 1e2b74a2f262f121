/*
 * Runs a rest countdown before the next exercise in a workout sequence. It shows that exercise's
 * name and looping GIF, counts 30 seconds down on a text timer and a progress bar, then whistles,
 * speaks the name (each according to a preference) and opens the next screen. Every button that
 * overlays or leaves the screen sets isPaused, isCanceled or both. The timer checks these flags on
 * each tick and cancels itself, keeping the last value in timeRemaining so the continue button can
 * build a fresh timer from there. A banner ad and an interstitial ad are loaded alongside, and the
 * interstitial is shown when the user exits the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise opened by MainActivity7. A 30-second countdown runs, then
 * MainActivity7 starts; the arrows jump back to MainActivity6 or ahead to MainActivity7.
 */
public class Pause_7 extends AppCompatActivity {
   /**
    * Read for the "pito" (whistle) and "voz" (speech) flags, both of which default to true when
    * unset.
    */
   private SharedPreferences sharedPref;
   /**
    * Filled once in onCreate; ejercicio0Name is spoken by the left arrow, and ejercicioName by the
    * timer and the right arrow.
    */
   String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
   /**
    * Passed to addTestDevice in both the banner and the interstitial requests.
    */
   public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
   private AdView mBottomBanner;
   private ProgressBar progressBar;
   private TextView textView;
   /**
    * Countdown length in seconds, also the divisor that scales progress so a full run maps to
    * 0–100.
    */
   private int duration;
   private GifImageView gifImageView;
   private InterstitialAd mInterstitialAd;
   private TTSManager ttsManager = null;
   /**
    * Set by every overlay and by the pause button; cleared only by the continue button.
    */
   private boolean isPaused = false;
   private CountDownTimer countDownTimer;
   /**
    * Set by the arrows and by exiting the routine, so a pending timer never navigates afterwards;
    * cleared only by the continue button.
    */
   private boolean isCanceled = false;
   /**
    * Milliseconds left at the most recent tick, the starting length of any resumed timer.
    */
   private long timeRemaining = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      setContentView(R.layout.activity_clase_ejercicio);

      ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
      buttonInfoClases.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Pauses the countdown before the info dialog opens; the constructed dialog object is
            // not kept.
            gifImageView.stopAnimation();
            isPaused = true;
            DialogInfoClases9Nivel2 dialogInfoClase9 = new DialogInfoClases9Nivel2(Pause_7.this);

         }
      });


      // All three texts come from the same string resource; the GIF asset name and video id are
      // forwarded to the detail screen.
      ejercicio0Name = getResources().getString(R.string.trx_01);
      ejercicioName = getResources().getString(R.string.trx_01);
      ejercicioDesc = getResources().getString(R.string.trx_01);
      ejercicioGif = "trx_01.gif";
      ejercicioVideo = "S8EtXsz4uhk";


      TextView titulo = (TextView)findViewById(R.id.titulo);
      titulo.setText(ejercicioName);
      gifImageView = findViewById(R.id.gifImageView);

      InputStream inputStream = null;
      try {
         // The whole asset is read into memory because GifImageView takes raw bytes; on
         // IOException the GIF stays blank and setup continues.
         inputStream = getAssets().open(ejercicioGif);
         byte[] bytes = IOUtils.toByteArray(inputStream);
         gifImageView.setBytes(bytes);
         gifImageView.startAnimation();
      } catch (IOException e) {
      }


      ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
      // Tints the current step's icon red to mark the position in the sequence.
      ejer7.setImageResource(R.drawable.ic_ejercicios);
      ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
      ImageView imageView = (ImageView) findViewById(R.id.image);

      imageView.setImageResource(R.drawable.clases_b_09);

      // Final locals capture the values for the anonymous listener below.
      final String titulo_= ejercicioName;
      final String desc_= ejercicioDesc;
      final String gif_= ejercicioGif;
      final String video_= ejercicioVideo;

      LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
      linearLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;

            // The detail screen reads these four extras by key, so the key strings must match what
            // it expects.
            Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
            intent.putExtra("titulo", titulo_);
            intent.putExtra("desc", desc_);
            intent.putExtra("gif", gif_);
            intent.putExtra("video", video_);
            startActivity(intent);

         }
      });

// ocultar algunos botones:
      ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
      // Hides the step icons from ejer9 through ejer15 on this screen.
      ejer9.setVisibility(View.GONE);
      ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
      ejer10.setVisibility(View.GONE);
      ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
      ejer11.setVisibility(View.GONE);
      ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
      ejer12.setVisibility(View.GONE);
      ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
      ejer13.setVisibility(View.GONE);
      ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
      ejer14.setVisibility(View.GONE);
      ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
      ejer15.setVisibility(View.GONE);

      mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
      setUpBottomBanner();


      TextView textPausa = (TextView) findViewById(R.id.textPausa);
      textPausa.setText(R.string.preparate);


      sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

      // Fixed 30-second rest.
      duration = Integer.parseInt("30");

      progressBar = (ProgressBar) findViewById(R.id.progressBar);
      // Turned 180 degrees so the bar visibly drains in the opposite direction as progress falls.
      progressBar.setRotation(180);
      textView = (TextView) findViewById(R.id.timer);

      // initialize
      ttsManager = new TTSManager();
      // Initialised before the timer starts, because onFinish and the buttons queue speech through
      // it.
      ttsManager.init(this);

      // 30 × 1000 = 30000 ms, ticking every 100 ms.
      long milliseconds = duration * 1000;
      countDownTimer = new CountDownTimer(milliseconds, 100) {
         public void onTick(long millisUntilFinished) {
            // Pausing cancels the timer instead of suspending it; the continue button builds a new
            // timer from timeRemaining.
            if (isPaused || isCanceled) {
               cancel();
               return;
            }

            // Integer division floors to whole seconds, e.g. 15400 ms shows "15".
            textView.setText(String.valueOf(millisUntilFinished / 1000));
            // Divides by duration × 10 = 300: 30000 ms gives 100, 15000 ms gives 50, and anything
            // under 300 ms gives 0.
            int progress = (int) (millisUntilFinished / (duration * 10));
            progressBar.setProgress(progress);

            // Saved on every tick so a pause loses at most one 100 ms step.
            timeRemaining = millisUntilFinished;
         }

         public void onFinish() {
            // A timer that reaches its end after a pause or a navigation must not start
            // MainActivity7.
            if (isPaused || isCanceled) return;
            if (sharedPref.getBoolean("pito", true)) {
               SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
               String textToSpeak;
               textToSpeak = ejercicioName;
               ttsManager.initQueue(textToSpeak);
            }
            progressBar.setProgress(0);
            // MainActivity7 is started before finishAffinity, so it stays while this screen and
            // the activities beneath it in the task are closed; passing 0, 0 suppresses the
            // transition animation.
            Intent intent = new Intent(Pause_7.this, MainActivity7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();
         }
      }.start();


      ImageView close = (ImageView) findViewById(R.id.buttonClose);
      close.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The exit dialog pauses the countdown; dismissing it does not clear isPaused.
            DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
            gifImageView.stopAnimation();
            isPaused = true;

         }
      });

      ImageView share = (ImageView) findViewById(R.id.buttonShare);
      share.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Sharing pauses too, since the chooser covers the screen; the intent carries a
            // plain-text body.
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
            intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(intent, "Share with"));

         }
      });


      ImageView continuar = (ImageView) findViewById(R.id.continuar);
      continuar.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Ignores taps while running, so a second timer can't be started alongside the first.
            if (!isPaused) return;
            if (sharedPref.getBoolean("voz", true)) {
               String textToSpeak;
               textToSpeak = getResources().getString(R.string.sn_weiter);
               ttsManager.initQueue(textToSpeak);
            }

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // The old timer is cancelled before the field is replaced, leaving only one timer that
            // can fire onFinish.
            long milliseconds = timeRemaining;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Restarts from timeRemaining, but progress is still divided by the full duration, so
            // the bar resumes where it stopped, e.g. 12000 ms gives 40.
            countDownTimer = new CountDownTimer(milliseconds, 100) {
               public void onTick(long millisUntilFinished) {
                  if (isPaused || isCanceled) {
                     cancel();
                     return;
                  }
                  textView.setText(String.valueOf(millisUntilFinished / 1000));
                  int progress = (int) (millisUntilFinished / (duration * 10));
                  progressBar.setProgress(progress);

                  timeRemaining = millisUntilFinished;
               }

               public void onFinish() {
                  // Same guard and end-of-rest sequence as the first timer.
                  if (isPaused || isCanceled) return;
                  String textToSpeak;
                  textToSpeak = ejercicioName;
                  if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                  if (sharedPref.getBoolean("voz", true)) {
                      ttsManager.initQueue(textToSpeak);
                  }
                  progressBar.setProgress(0);
                  Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                  startActivity(intent);
                  overridePendingTransition(0, 0);
                  finishAffinity();
               }
            }.start();


         }
      });

      ImageView pausa = (ImageView) findViewById(R.id.pausa);
      pausa.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The running timer sees isPaused on its next tick, within 100 ms, and cancels itself,
            // keeping timeRemaining.
            gifImageView.stopAnimation();
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
               String textToSpeak;
               textToSpeak = getResources().getString(R.string.sn_pause);
               ttsManager.initQueue(textToSpeak);
            }

         }
      });


      ImageView left = (ImageView) findViewById(R.id.left);
      left.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Both flags are set before leaving so the running timer cancels itself on its next
            // tick and its onFinish never opens MainActivity7 on top of the screen chosen here.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
               String textToSpeak;
               textToSpeak = ejercicio0Name;
               ttsManager.initQueue(textToSpeak);
            }

            Intent intent = new Intent(Pause_7.this, MainActivity6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Only this activity is finished, unlike the timer's finishAffinity, so screens
            // earlier in the task remain.
            finish();
         }
      });

      ImageView right = (ImageView) findViewById(R.id.right);
      right.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Same cancellation as the left arrow, so only this navigation reaches MainActivity7.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
               String textToSpeak;
               textToSpeak = ejercicioName;
               ttsManager.initQueue(textToSpeak);
            }

            Intent intent = new Intent(Pause_7.this, MainActivity7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Same single-activity finish as the left arrow.
            finish();
         }
      });


      // The listener requests a new ad each time one is closed, so a later show has fresh content
      // loaded.
      mInterstitialAd = new InterstitialAd(getApplicationContext());
      mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
      mInterstitialAd.isLoaded();
      mInterstitialAd.setAdListener(new AdListener() {
         @Override
         public void onAdClosed() {
            requestNewInterstitial();
         }
      });
      requestNewInterstitial();


   }


   @Override
   protected void onStart() {
      super.onStart();
      // GIF playback follows visibility: started here and stopped in onStop.
      gifImageView.startAnimation();
   }

   @Override
   protected void onStop() {
      super.onStop();
      gifImageView.stopAnimation();
   }

   @Override
   public void onBackPressed() {
      // Back opens the exit dialog and pauses instead of leaving directly.
      DialogCerrarRutina dialog = new DialogCerrarRutina(this);
      gifImageView.stopAnimation();
      isPaused = true;

   }


   /**
    * Builds, wires and shows the exit confirmation dialog entirely in its constructor.
    */
   @SuppressLint("ResourceAsColor")
   private class DialogCerrarRutina {

      private DialogCerrarRutina(Context context) {

         final Dialog dialog = new Dialog(context);

         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

         // Cancelable, so back or an outside tap dismisses it; the countdown stays paused until
         // the continue button.
         dialog.setCancelable(true);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

         ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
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
            public void onClick(View view) {
               // Clears this task's activities, opens Clase9ActivityNivel_2, and shows the
               // interstitial; isCanceled keeps any remaining timer from navigating.
               dialog.dismiss();
               finishAffinity();
               startActivity(new Intent(Pause_7.this.getApplicationContext(), Clase9ActivityNivel_2.class));
               mInterstitialAd.show();

               isCanceled = true;
            }
         });


         buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Only dismisses; the countdown resumes only through the continue button.
               dialog.dismiss();
            }
         });


         dialog.show();
      }
   }


   private void setUpBottomBanner() {
      // The banner request is built and loaded once per creation of the screen; the listener
      // callbacks do nothing.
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
      if (mBottomBanner != null) {
         // Banner resume and pause follow the activity lifecycle.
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
      // Cancelled so no tick or onFinish runs after the activity is destroyed.
      if (countDownTimer != null) {
          countDownTimer.cancel();
      }

      if (mBottomBanner != null) {
         mBottomBanner.destroy();
      }
   }


   private void requestNewInterstitial() {
      // Builds a new request on each call, including after every close of the interstitial.
      AdRequest adRequest = new AdRequest.Builder()
              .addTestDevice(DEVICE_ID)
              .build();
      mInterstitialAd.loadAd(adRequest);
   }
}
