/*
 * Runs one timed exercise of a routine: it shows the exercise title and looping GIF, counts down a
 * fixed 40 seconds on a text label and a progress bar, and then moves on to the next rest screen.
 * Pausing only sets isPaused, and the running timer cancels itself on its next tick. Resuming
 * builds a new timer from timeRemaining, which every live tick keeps current. isCanceled marks
 * that the screen is being left, so late ticks and onFinish do nothing. Spoken cues and a whistle
 * depend on the "voz" and "pito" preferences, and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.Clase4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.DialogInfoClases4Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

  private ProgressBar progressBar;
  private TextView textView;
  /**
   * Exercise length in seconds, set once in onCreate. It is also the base of the progress divisor
   * duration * 10.
   */
  private int duration;
  private TTSManager ttsManager = null;
  /**
   * Set by every control that interrupts the exercise. Each tick reads it and cancels the timer,
   * and the continue button only acts while it is true.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Set when the screen is being left through left, right or the exit dialog. A tick or onFinish
   * that still arrives then neither updates the views nor navigates a second time.
   */
  private boolean isCanceled = false;
  /**
   * Milliseconds left as of the last unpaused tick. The continue button starts its new timer from
   * this value, so it can lag the true remainder by up to one 100 ms tick.
   */
  private long timeRemaining = 0;
  private GifImageView gifImageView;
  private SharedPreferences sharedPref;
  private AdView mBottomBanner;
  /**
   * Added as a test device to the banner request built in setUpBottomBanner.
   */
  public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
  /**
   * Texts and asset names for this exercise, filled in onCreate and read later by the listeners
   * and by onCountdownFinish.
   */
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioName;
  String ejercicioNext;
  String ejercicioVideo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Locked to portrait, so turning the device does not recreate the activity and restart the
    // countdown from 40.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_clase_ejercicio);

    ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opening the info dialog pauses the exercise, and nothing here resumes it, so the user
        // presses continue afterwards.
        gifImageView.stopAnimation();
        isPaused = true;

        new DialogInfoClases4Nivel1Entreno5(MainActivity7.this);
      }
    });

    // ejercicioName is what the left button announces, while ejercicioNext is announced by the
    // right button and by onCountdownFinish.
    ejercicioName = getResources().getString(R.string.trx_05);
    ejercicioDesc = getResources().getString(R.string.trx_05);
    ejercicioGif = "trx_05.gif";
    ejercicioVideo = "Le_HtGd7_SU";
    ejercicioNext = getResources().getString(R.string.trx_06);

    ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_b_04);

    TextView mViewTitulo = (TextView) findViewById(R.id.titulo);
    mViewTitulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

    try {
      // Reads the whole GIF asset into memory before starting it. An IOException is caught here,
      // so the rest of the screen still sets up without the animation.
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {}

    // Final copies so the anonymous listener below can capture them.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v = ejercicioVideo;

    ImageView mImage = (ImageView) findViewById(R.id.ejer7);
    mImage.setImageResource(R.drawable.ic_tool_8);

    LinearLayout infoBoton = (LinearLayout) findViewById(R.id.info);
    infoBoton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        gifImageView.stopAnimation();
        isPaused = true;

        // DetailActivityClases receives the exercise through the titulo, desc, gif and video
        // extras. This activity stays underneath, still paused, until the user returns and presses
        // continue.
        Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);

        intent.putExtra("titulo", titu);
        intent.putExtra("desc", des);
        intent.putExtra("gif", g);
        intent.putExtra("video", v);

        startActivity(intent);
      }
    });

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Fixed at 40 seconds. With the divisor 40 * 10 = 400, 40000 ms left gives progress 100, 20000
    // ms gives 50, and 399 ms gives 0.
    String dur = "40";
    duration = Integer.parseInt(dur);

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
    buttonStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only a paused exercise can be resumed. A tap while the timer runs is ignored, which
        // keeps a second timer from starting.
        if (!isPaused) return;
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;

        // The old timer is cancelled explicitly because its own next tick may not have come yet.
        // With isPaused already false again, that tick would no longer cancel it and two timers
        // would count.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Start the timer with the remaining time
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
          @Override
          public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              // Seconds are truncated, so 39950 ms shows 39.
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Scaled against the full duration rather than timeRemaining, so after a resume the
              // bar continues from where it stopped instead of refilling.
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            } else {
              cancel();
            }
          }

          @Override
          public void onFinish() {
            // Skips the hand-off when the user paused or left during the last interval before the
            // end.
            if (isPaused || isCanceled) return;
            onCountdownFinish();
          }
        }.start();

        // Spoken unless "voz" is switched off; a missing key counts as on.
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(text);
        }
      }
    });

    ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
    buttonStop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pausing does not cancel the timer itself. The next tick sees isPaused and cancels it
        // without overwriting timeRemaining.
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(text);
        }

        isPaused = true;
      }
    });

    ImageView leftButton = (ImageView) findViewById(R.id.left);
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both flags are set before navigating so this timer stops on its next tick and its
        // onFinish does nothing.
        isPaused = true;
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.pausa);
          String text2 = ejercicioName;
          // The pausa text and the current exercise name are joined with no separator added here.
          ttsManager.initQueue(text + text2);
        }

        // Left goes to Pause_7, while right and the natural end of the countdown both go to
        // Pause_8.
        Intent intent = new Intent(MainActivity7.this, Pause_7.class);
        startActivity(intent);

        // No transition animation, and finish removes this screen so back does not return to it.
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView rightButton = (ImageView) findViewById(R.id.right);
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isPaused = true;
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.pausa);
          String text2 = ejercicioNext;
          // Announces ejercicioNext, the same cue that onCountdownFinish gives.
          ttsManager.initQueue(text + text2);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog shows itself from its constructor, and the exercise stays paused however the
        // dialog is closed.
        new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;

        // Offers a fixed plain-text link through the system chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
        startActivity(Intent.createChooser(shareIntent, "Share with"));
      }
    });

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Drawn rotated 180 degrees, so the filled part is anchored at the opposite end as the value
    // falls.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);

    // Created after the listeners but before any of them can fire. Every voice cue goes through
    // this one instance.
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // 40 * 1000 = 40000 ms, with a tick every 100 ms.
    long millisInFuture = duration * 1000;
    // Same body as the resume timer: each live tick stores timeRemaining, and a tick after a pause
    // or a leave cancels the timer.
    countDownTimer = new CountDownTimer(millisInFuture, 100) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          int progress = (int) (millisUntilFinished / (duration * 10));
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
    // Restarts the GIF whenever the screen comes back to the foreground, without touching isPaused
    // or the timer.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    // Back does not leave at once. It pauses and asks through the exit dialog.
    new DialogCerrarRutina(MainActivity7.this);

    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Runs when the countdown ends: clears the bar, since the last tick can leave it above zero,
   * plays the whistle and the spoken cue if their settings allow (both default on), then moves to
   * Pause_8 with no transition animation.
   */
  private void onCountdownFinish() {
    progressBar.setProgress(0);
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }

    if (sharedPref.getBoolean("voz", true)) {
      String text = getResources().getString(R.string.pausa);
      String text2 = ejercicioNext;
      ttsManager.initQueue(text + text2);
    }

    Intent intent = new Intent(this, Pause_8.class);
    startActivity(intent);
    overridePendingTransition(0, 0);
    finish();
  }

  private void setUpBottomBanner() {
    // Every banner request marks DEVICE_ID as a test device. Both listener callbacks are empty.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity7.DEVICE_ID).build();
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
    // Forwards the activity lifecycle to the banner so it pauses and resumes with the screen.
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
    // Cancelling here keeps timer callbacks from touching views or starting Pause_8 after the
    // activity is destroyed.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }

  /**
   * Used only for its constructor, which builds, wires and shows the exit confirmation.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina (final Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelable, so back or an outside tap dismiss it just like the close and continue buttons,
      // leaving the exercise paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button stopButton = (Button) dialog.findViewById(R.id.buttonSalir);
      Button continueButton = (Button) dialog.findViewById(R.id.buttonContinuar);

      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      stopButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // isCanceled is set first so no pending tick or onFinish navigates. finishAffinity then
          // finishes this activity and the ones below it with the same affinity before
          // Clase4Nivel1Entreno5 opens.
          isCanceled = true;
          dialog.dismiss();
          finishAffinity();
          startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno5.class));
        }
      });

      continueButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }
}
