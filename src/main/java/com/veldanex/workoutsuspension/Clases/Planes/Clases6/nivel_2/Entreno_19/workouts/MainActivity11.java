package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise of the routine, counted down from duration seconds in 100 ms ticks. Left
 * opens Pause_11, while Right and the natural end open Pause_12. No button stops a timer itself.
 * Each one sets isPaused or isCanceled, and the running timer cancels itself on its next tick.
 */
public class MainActivity11 extends AppCompatActivity {

 private ProgressBar progressBar;
 private TextView textView;
 private TTSManager ttsManager = null;
 private int duration;
 /**
  * Every tick of whichever timer is running reads these flags. Anything that interrupts the
  * exercise sets isPaused, and leaving the screen also sets isCanceled. Only continuar clears
  * both.
  */
 private boolean isPaused = false;
 private CountDownTimer countDownTimer;
 private boolean isCanceled = false;

 /**
  * Milliseconds left at the last running tick, and continuar starts the next timer from it. It
  * stays 0 until the first tick, so pausing before any tick makes continuar start a zero-length
  * timer.
  */
 private long timeRemaining = 0;


 private SharedPreferences sharedPref;

 String ejercicioName;
 String ejercicioDesc;
 String ejercicioGif;
 String ejercicioNext;
 String ejercicioVideo;

 private GifImageView gifImageView;


 /* ++++++++++++++++ Publicidad ++++++++++++++++ */
 private AdView mBottomBanner;
 public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // The layout is built for portrait only.
  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  setContentView(R.layout.activity_clase_ejercicio);


  ImageView infoClases = findViewById(R.id.buttonInfoClases);
  infoClases.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Opening info pauses the timer as well as the animation; the user resumes with continuar.
    gifImageView.stopAnimation();
    isPaused = true;
    DialogInfoClases6Nivel2Entreno19 dialogInfo = new DialogInfoClases6Nivel2Entreno19(MainActivity11.this);
   }
  });

  ejercicioName = getResources().getString(R.string.z74);
  ejercicioDesc = getResources().getString(R.string.Desc_z74);
  ejercicioGif = "z74.gif";
  ejercicioVideo = "RbeZLKiAk50";
  ejercicioNext = getResources().getString(R.string.z78);

  ImageView btn_img = findViewById(R.id.image);
  btn_img.setImageResource(R.drawable.clases_06);

  TextView nombre;
  nombre = findViewById(R.id.titulo);
  nombre.setText(ejercicioName);

  gifImageView = findViewById(R.id.gifImageView);
  // When the asset cannot be read the screen stays usable without the animation.
  try {
   byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
   gifImageView.setBytes(gifByteArray);
   gifImageView.startAnimation();
  } catch (IOException e) {
  }

 // Final copies so the info listener below can capture them.
 final String titu = ejercicioName;
 final String des = ejercicioDesc;
 final String gifName = ejercicioGif;
 final String videoId = ejercicioVideo;

  ImageView iconoEjercicio = findViewById(R.id.ejer11);
  iconoEjercicio.setImageResource(R.drawable.ic_tool_8);

  LinearLayout info = findViewById(R.id.info);
  info.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    gifImageView.stopAnimation();
    isPaused = true;
    Intent detail = new Intent(MainActivity11.this, DetailActivityClases.class);
    detail.putExtra("titulo", titu);
    detail.putExtra("desc", des);
    detail.putExtra("gif", gifName);
    detail.putExtra("video", videoId);
    startActivity(detail);
   }
  });

  sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

  // This is the exercise length in seconds. Both timers and the progress formula depend on it, so
  // it must not be zero or the division in onTick fails.
  duration = Integer.parseInt("35");

  /* ===================== Inicializacion de anuncios ===================== */
  mBottomBanner = findViewById(R.id.av_bottom_banner);
  setUpBottomBanner();
  /* ================ Fin inicializacion de anuncios ================ */


  ImageView continuarButton = findViewById(R.id.continuar);
  continuarButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Resuming only from a paused state stops a second tap from starting another timer beside the
    // running one.
    if (!isPaused) return;
    gifImageView.startAnimation();
    isPaused = false;
    isCanceled = false;

    // Reads the field before the timer is built, so the new timer resumes from the last value a
    // running tick stored.
    long timeRemaining = MainActivity11.this.timeRemaining;
    // The flags were cleared just above, so an earlier timer that has not ticked since the pause
    // would no longer stop itself. This cancel is what keeps only one timer counting.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    // Inicia el contador
    countDownTimer = new CountDownTimer(timeRemaining, 100) {
     public void onTick(long millisUntilFinished) {
      // Pausing only flips the flags. The timer notices on its next tick, at most 100 ms later,
      // and cancels itself without overwriting timeRemaining.
      if (!isPaused && !isCanceled) {
       // Integer division truncates, so 34950 ms shows 34 and the last 999 ms show 0.
       textView.setText(String.valueOf(millisUntilFinished / 1000));
       // Maps the remaining milliseconds onto a 0 to 100 scale using the same divisor as the first
       // timer. With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
       int progress = (int) (millisUntilFinished / (duration * 10));
       progressBar.setProgress(progress);

       // Actualiza el tiempo restante
       MainActivity11.this.timeRemaining = millisUntilFinished;
      } else {
       // Si está pausado o cancelado, sal del bucle
       cancel();
      }
     }

     public void onFinish() {
      // A timer stopped by the flags that still reaches zero does nothing, so only an
      // uninterrupted run calls onCountdownFinish.
      if (isPaused || isCanceled) return;
      onCountdownFinish();
     }
    }.start();
    // "voz" defaults to true, so the resume cue is spoken unless the preference has been turned
    // off.
    if(sharedPref.getBoolean("voz", true)){
     String sentence = getResources().getString(R.string.sn_weiter);
     ttsManager.initQueue(sentence);
    }
   }
  });

  ImageView pausarButton = findViewById(R.id.pausa);
  pausarButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    gifImageView.stopAnimation();
    if(sharedPref.getBoolean("voz", true)){
     String sentence = getResources().getString(R.string.sn_pause);
     ttsManager.initQueue(sentence);
    }
    // Pause leaves isCanceled false. The timer stops on its next tick, and timeRemaining keeps the
    // last value shown for continuar.
    isPaused = true;
   }
  });

  ImageView left = findViewById(R.id.left);
  left.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    isPaused = true;
    // Setting isCanceled makes the running timer stop on its next tick. Otherwise onFinish could
    // still launch the next screen after this one has moved on.
    isCanceled = true; // Indica que se ha cancelado el contador
    if(sharedPref.getBoolean("voz", true)){
     String pausa = getResources().getString(R.string.pausa) ;
     String next = ejercicioName;
     ttsManager.initQueue(pausa + next);
    }
    // Left goes to the pause before this exercise, and the spoken text names the current exercise.
    // Right and the natural finish go to Pause_12 and name the next one.
    Intent intent = new Intent(MainActivity11.this, Pause_11.class);
    startActivity(intent);
    overridePendingTransition(0,0); //O en 0 y el efecto lo crearás en el otro activity o simplemente ponlo. el primer CERO es la entrada y el segundo la salida
    // finish() after startActivity so this exercise is not left behind the pause screen.
    finish();
   }
  });

  ImageView skip = findViewById(R.id.right);
  skip.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    isPaused = true;
    isCanceled = true; // Indica que se ha cancelado el contador
    if(sharedPref.getBoolean("voz", true)){
     String pausa = getResources().getString(R.string.pausa) ;
     String next = ejercicioNext;
     ttsManager.initQueue(pausa + next);
    }
    Intent siguiente = new Intent(MainActivity11.this, Pause_12.class);
    startActivity(siguiente);
    overridePendingTransition(0,0); //O en 0 y el efecto lo crearás en el otro activity o simplemente ponlo. el primer CERO es la entrada y el segundo la salida
    finish();
   }
  });

  ImageView close = findViewById(R.id.buttonClose);
  close.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Same steps as onBackPressed: open the dialog, stop the animation and pause.
    DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity11.this);
    gifImageView.stopAnimation();
    isPaused = true;
   }
  });

  ImageView share = findViewById(R.id.buttonShare);
  share.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    gifImageView.stopAnimation();
    isPaused = true;
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

    Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
    startActivity(shareIntent);
   }
  });

  // Obtén la referencia del ProgressBar en tu layout
  progressBar = findViewById(R.id.progressBar);

  // Rotar el ProgressBar 180 grados usando setRotation()
  progressBar.setRotation(180); // Usar rotación nativa

  // Obtén la referencia del TextView en tu layout
  textView = findViewById(R.id.timer);

  // The click handlers above call ttsManager. That is fine because they can only fire after
  // onCreate returns, and by then this assignment has run.
  ttsManager = new TTSManager();
  ttsManager.init(this);

  // Duración total del contador en milisegundos
  long duration0 = duration * 1000; // Convierte segundos a milisegundos

  // Inicia el contador
  countDownTimer = new CountDownTimer(duration0, 100) {
   public void onTick(long millisUntilFinished) {
    // This check runs every 100 ms and is the only place where pause and cancel take effect.
    if (!isPaused && !isCanceled) {
     textView.setText(String.valueOf(millisUntilFinished / 1000));
     // Progress runs from 100 down to 0. With duration 35, 35000 / (35 * 10) = 100 at the start
     // and 3500 / 350 = 10 with 3.5 s left.
     int progress = (int) (millisUntilFinished / (duration * 10));
     progressBar.setProgress(progress);

     // Actualiza el tiempo restante
     timeRemaining = millisUntilFinished;
    } else {
     // Si está pausado o cancelado, sal del bucle
     cancel();
    }
   }

   public void onFinish() {
    if (isPaused || isCanceled) return;
    onCountdownFinish();
   }
  }.start();
 }

 @Override
 protected void onStart() {
  super.onStart();
  // Animation follows visibility. Pause state is kept in isPaused and is not changed here.
  gifImageView.startAnimation();
 }

 /**
  * Only the animation stops here. isPaused is not changed.
  */
 @Override
 protected void onStop() {
  super.onStop();
  gifImageView.stopAnimation();
 }

 /**
  * Back does not leave the screen. It pauses the exercise and asks through the dialog instead.
  */
 @Override
 public void onBackPressed() {
  DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity11.this);
  gifImageView.stopAnimation();
  isPaused = true;
 }

 /**
  * Asks whether to leave the routine. Built from the close button and from back; the timer stays
  * paused until continuar is tapped, even if this dialog is dismissed.
  */
 private class DialogCerrarRutina {
  private DialogCerrarRutina(Context mContext) {
   final Dialog dialog = new Dialog(mContext);
   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   // The dialog is cancelable, so Back closes it like buttonCerrar and the exercise stays paused.
   dialog.setCancelable(true);
   dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
   dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

   //controles

   final ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
   final Button btnSalir = dialog.findViewById(R.id.buttonSalir);
   final Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);


   btnCerrar.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     dialog.dismiss();
    }
   });

   btnSalir.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     // Marks the timer cancelled before finishAffinity so no pending tick or finish starts
     // Pause_12 while the task is closing.
     isCanceled = true; // Indica que se ha cancelado el contador
     // Clears this task's activities, then reopens the routine overview as the only screen.
     dialog.dismiss();
     finishAffinity();
     Intent volver = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
     startActivity(volver);
    }
   });

   btnContinuar.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     dialog.dismiss();
    }
   });

   dialog.show();
  }
 }

 /**
  * Runs when a timer reaches zero uninterrupted. It plays the optional whistle and speech, then
  * replaces this screen with Pause_12 without animation.
  */
 private void onCountdownFinish() {
  // Se ejecuta cuando el contador ha terminado
  progressBar.setProgress(0);
  // Whistle and speech are checked separately and each defaults to true, so either can play
  // without the other.
  if(sharedPref.getBoolean("pito", true)) {
    SoundPool.playWhistle(getApplicationContext());
    }if(sharedPref.getBoolean("voz", true)){
    String pausa = getResources().getString(R.string.pausa) ;
    String next = ejercicioNext;
    ttsManager.initQueue(pausa + next);
  }
  Intent intent = new Intent(MainActivity11.this, Pause_12.class);
  startActivity(intent);
  overridePendingTransition(0,0); //O en 0 y el efecto lo crearás en el otro activity o simplemente ponlo. el primer CERO es la entrada y el segundo la salida
  finish();
 }

 /**
  * Loads the bottom banner with DEVICE_ID registered as a test device. The listener callbacks are
  * empty.
  */
 private void setUpBottomBanner() {

  // Build the ad request.
  AdRequest request = new AdRequest.Builder()
          .addTestDevice(DEVICE_ID)
          .build();

  // Load the AdMob ad.
  mBottomBanner.loadAd(request);

  // Set the AdListener.
  mBottomBanner.setAdListener((new AdListener() {
   @Override
   public void onAdLoaded() {
   }
   @Override
   public void onAdClosed() {

   }
  }));

 }

 /**
  * The banner follows the activity lifecycle and is null-checked in each of these callbacks.
  */
 public void onResume() {
  super.onResume();
  if (this.mBottomBanner != null) {
   this.mBottomBanner.resume();
  }
 }

 public void onPause() {
  super.onPause();
  if (this.mBottomBanner != null) {
   this.mBottomBanner.pause();
  }
 }

 /**
  * Nothing here sets isPaused or isCanceled. This cancel is the only thing that stops a pending
  * tick or finish from updating views or opening Pause_12 after the screen is gone.
  */
 public void onDestroy() {
  super.onDestroy();
  if (countDownTimer != null) {
      countDownTimer.cancel();
  }
  if (this.mBottomBanner != null) {
   this.mBottomBanner.destroy();
  }
 }
}
