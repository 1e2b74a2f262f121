/*
 * Runs one timed exercise screen of a workout plan: it loads an animated GIF from assets and
 * counts down 35 seconds in 100 ms ticks. Each tick updates a seconds label and a rotated progress
 * bar. When the countdown ends it may play a whistle and a spoken cue, depending on preferences,
 * and then opens Pause_8. Pause, resume, previous, next, info, share and close all work through
 * the shared fields isPaused, isCanceled and timeRemaining. Pausing only sets a flag that the
 * running timer checks on its next tick, and resuming builds a new timer from timeRemaining. A
 * banner ad and an interstitial ad are loaded, and the interstitial is shown when the user leaves
 * through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
  /**
   * Length of the exercise in seconds, set to 35 in onCreate. It gives the start time (duration *
   * 1000 ms) and the progress divisor (duration * 10), so the bar runs from 100 down to 0; with
   * 17500 ms left, 17500 / 350 = 50.
   */
  private int duration;

  private TTSManager ttsManager = null;

  private SharedPreferences sharedPref;

  private GifImageView gifImageView;

  private ProgressBar progressBar;

  private TextView textView;

  /**
   * Set by pause, info, share, close and back; both timers read it on every tick and in onFinish,
   * and only the resume button clears it.
   */
  private boolean isPaused = false;

  /**
   * Set when leaving for a pause screen or exiting the plan; it stops the timer like isPaused, and
   * only resume clears it again.
   */
  private boolean isCanceled = false;

  /**
   * Last millisUntilFinished seen by a running tick; resume starts its new timer from this value,
   * so a paused exercise continues where the last tick left it.
   */
  private long timeRemaining = 0;

  private CountDownTimer countDownTimer;

  private InterstitialAd mInterstitialAd;

  String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
  String ejercicioNext;

  private AdView mBottomBanner;
  /**
   * Passed to every ad request as a test device, for both the banner and the interstitial.
   */
  public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_clase_ejercicio);

    ImageView infoClases = findViewById(R.id.buttonInfoClases);
    // Stops the animation and sets isPaused before opening the info dialog, so the running timer
    // cancels itself within one 100 ms tick.
    infoClases.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases5Nivel1Entreno1(MainActivity7.this);
      }
    });

    ejercicioName = getResources().getString(R.string.z102);
    ejercicioDesc = getResources().getString(R.string.Desc_z102);
    ejercicioGif = "z102.gif";
    ejercicioVideo = "qWGC6RQJqGk";

    // Name of the following exercise, spoken when moving forward either by the right arrow or by
    // the countdown ending.
    ejercicioNext = getResources().getString(R.string.z37);

    ImageView image = findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_05);

    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    // Reads the whole asset into memory before handing it to the view; if the asset can't be
    // opened, the IOException is swallowed and the screen simply has no animation.
    try {
      // Leer el gif.
      byte[] gifContent = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(gifContent);
      gifImageView.startAnimation();
    } catch (IOException e){

    }

    // Final locals hold the values as they are now, so the anonymous listener below can pass them
    // to the detail screen.
    final String titulo2 = ejercicioName;
    final String desc = ejercicioDesc;
    final String video = ejercicioVideo;
    final String gif = ejercicioGif;

    ImageView ejer7 = findViewById(R.id.ejer7);
    ejer7.setImageResource(R.drawable.ic_tool_8);

    LinearLayout info = findViewById(R.id.info);
    // Pauses first, then opens the detail screen with the keys titulo, desc, gif and video; the
    // countdown stays paused when the user comes back until resume is pressed.
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
        intent.putExtra("titulo", titulo2);
        intent.putExtra("desc", desc);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);
        startActivity(intent);
      }
    });

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Yields 35, the exercise length in seconds.
    duration = Integer.parseInt("35");

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    // Para resumir el ejercicio.
    ImageView goTraining = findViewById(R.id.continuar);
    // Resuming cancels the previous timer, if any, and builds a new one from timeRemaining. Resume
    // clears both flags, or the new timer would cancel itself at once.
    goTraining.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Ignored unless paused, so tapping resume while running does not restart the countdown or
        // repeat the spoken cue.
        if (!isPaused) return;
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false; // reinicia la bandera isCanceled
        // reinicia el contador con el timeRemaining
        if (countDownTimer != null) {
          countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
          public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
              // si está pausado o cancelado, cancela el timer
              this.cancel();
            } else {
              // actualiza la UI con el tiempo restante
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // actualiza el progressBar
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              // actualiza timeRemaining
              timeRemaining = millisUntilFinished;
            }
          }
          public void onFinish() {
            // A timer stopped by either flag must not navigate, or a screen already left could
            // open Pause_8 a second time.
            if (isPaused || isCanceled) return;
            onCountdownFinish();
          }
        };
        countDownTimer.start();
        // The "voz" preference defaults to true, so the spoken cue plays unless the user turned it
        // off.
        if (sharedPref.getBoolean("voz", true)) {
          String textoVoz = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(textoVoz);
        }
      }
    });

    // Para pausar el ejercicio.
    ImageView pause = findViewById(R.id.pausa);
    // Only sets the flag and stops the GIF; the timer notices on its next tick and cancels itself,
    // keeping timeRemaining at that tick's value.
    pause.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
          String textoVoz = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(textoVoz);
        }
        isPaused = true;
      }
    });

    // Para volver a la pausa anterior.
    ImageView left = findViewById(R.id.left);
    // Sets both flags so the countdown stops, speaks the pause cue with this exercise's name, then
    // opens Pause_7 without animation and finishes this screen.
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isPaused = true;
        isCanceled = true; // Cancelar el contador
        if (sharedPref.getBoolean("voz", true)) {
          String textoVoz = getResources().getString(R.string.pausa);
          String textoVoz2 = ejercicioName;
          ttsManager.initQueue(textoVoz + textoVoz2);
        }
        Intent pauseIntent = new Intent(MainActivity7.this, Pause_7.class);
        startActivity(pauseIntent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    // Para ir a la siguiente página.
    ImageView right = findViewById(R.id.right);
    // Same as the previous button, but it announces the next exercise and opens Pause_8, the same
    // target as when the countdown ends on its own.
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isPaused = true;
        isCanceled = true; // Cancelar el contador
        if (sharedPref.getBoolean("voz", true)) {
          String textoVoz = getResources().getString(R.string.pausa);
          String textoVoz2 = ejercicioNext;
          ttsManager.initQueue(textoVoz + textoVoz2);
        }
        Intent pauseIntent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(pauseIntent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    // Para cerrar.
    ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
    // Shows the exit confirmation and pauses; cancelling the dialog leaves the exercise paused
    // until resume is tapped.
    cerrar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    // Para compartir.
    ImageView compartir = findViewById(R.id.buttonShare);
    compartir.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent compartirIntent = new Intent(Intent.ACTION_SEND);
        compartirIntent.setType("text/plain");
        String aplicacion = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
        compartirIntent.putExtra(Intent.EXTRA_TEXT, aplicacion);
        startActivity(Intent.createChooser(compartirIntent, "Share with"));
      }
    });

    // These views are read by onTick, so they must be assigned before the timer is started below.
    progressBar = findViewById(R.id.progressBar);
    // Turned 180 degrees, so the falling progress value shrinks the bar from the opposite side.
    progressBar.setRotation(180.0f);
    textView = findViewById(R.id.timer);

    // Created here, after the listeners are attached; that works because the listeners can only
    // fire once onCreate has returned.
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // El tiempo de inicio del contador en milisegundos.
    long startTime = duration * 1000;

    // Crear el contador.
    countDownTimer = new CountDownTimer(startTime, 100) {
      public void onTick(long millisUntilFinished) {
        // The timer stops itself when it sees either flag on a tick; resume also cancels it
        // before starting a new one.
        if (isPaused || isCanceled) {
          // si está pausado o cancelado, cancela el timer
          this.cancel();
        } else {
          // actualiza la UI con el tiempo restante
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // actualiza el progressBar
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          // actualiza timeRemaining
          timeRemaining = millisUntilFinished;
        }
      }

      public void onFinish() {
        if (isPaused || isCanceled) return;
        onCountdownFinish();
      }
    };
    // First start of the countdown: 35000 ms with a tick every 100 ms.
    countDownTimer.start();

    // Publicidad interstitial
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    mInterstitialAd.isLoaded();
    // Loads a fresh ad each time one is closed, so the next exit from the plan has one ready.
    mInterstitialAd.setAdListener(new AdListener() {
      public void onAdClosed() {
        requestNewInterstitial();
      }
    });
    requestNewInterstitial();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Restarts the GIF whenever the screen becomes visible; isPaused and the timer are not changed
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
    // Back does not leave directly; it shows the same exit dialog as the close button and pauses
    // the exercise.
    new DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Builds and shows the exit dialog from its constructor; as an inner class it can finish the
   * activity, show the interstitial and set isCanceled.
   */
  private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
      Button yeah = (Button) dialog.findViewById(R.id.buttonContinuar);

      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Closing the dialog only dismisses it; the exercise stays paused.
          dialog.dismiss();
        }
      });

      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          // Finishes this screen and the activities below it in the task, reopens the plan screen,
          // shows the interstitial and sets isCanceled so the timer stops on its next tick.
          finishAffinity();
          startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
          mInterstitialAd.show();
          isCanceled = true;
        }
      });

      yeah.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }

  /**
   * Reached from onFinish of either timer, and only while neither flag is set; the bar is set to 0
   * because the last tick may have left it above zero.
   */
  private void onCountdownFinish() {
    progressBar.setProgress(0); // establecer el progressBar a 0%
    // The "pito" preference defaults to true, so the whistle plays unless it is turned off.
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
      String textoVoz = getResources().getString(R.string.pausa);
      String textoVoz2 = ejercicioNext;
      ttsManager.initQueue(textoVoz + textoVoz2);
    }
    // Opens Pause_8 without animation and finishes, the same path as the next button.
    Intent pauseIntent = new Intent(MainActivity7.this, Pause_8.class);
    startActivity(pauseIntent);
    overridePendingTransition(0, 0);
    finish();
  }

  private void setUpBottomBanner() {
    // Loads the bottom banner once in onCreate; its listener callbacks are empty.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    // Resume the AdView
    if (mBottomBanner != null) {
      mBottomBanner.resume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pause the AdView.
    if (mBottomBanner != null) {
      mBottomBanner.pause();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels the countdown when the screen is destroyed, so a timer that is still running stops
    // too.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    // Destroy the AdView.
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }

  /**
   * Called once in onCreate and again after every interstitial is closed.
   */
  private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID) //test
            .build();
    mInterstitialAd.loadAd(adRequest);
  }
}
