/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, then counts down 40 seconds with a number and a reversed progress bar. The click
 * handlers, the timer callbacks and onBackPressed share the isPaused and isCanceled flags:
 * handlers set them, and the running timer cancels itself on its next tick while timeRemaining
 * keeps the last value, so the resume button can start a new timer from there. When the countdown
 * ends, or the forward arrow is pressed, the screen may whistle and speak (controlled by the
 * "pito" and "voz" preferences), then opens Pause_15 and finishes; the back arrow opens Pause_14
 * instead. A close dialog can leave for Clase1ActivityMusculo1, and the bottom ad banner follows
 * the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

  /**
   * Passed to AdRequest.Builder.addTestDevice when the bottom banner loads.
   */
  public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
  private GifImageView gifImageView;
  private ProgressBar progressBar;
  private TextView textView;
  /**
   * Countdown length in seconds. The timer runs for duration * 1000 ms, and the progress formula
   * divides by duration * 10.
   */
  private int duration;
  private TTSManager ttsManager = null;
  private SharedPreferences sharedPref;
  /**
   * Checked on every timer tick and in onFinish. Any handler that sets it stops the current timer
   * within one 100 ms tick, without moving to the next screen.
   */
  private boolean isPaused = false;
  private boolean isCanceled = false;
  /**
   * Milliseconds left at the last tick that was not paused. The resume button uses it as the
   * length of its new timer.
   */
  private long timeRemaining = 0;
  /**
   * The timer started most recently, so resume and onDestroy can cancel it.
   */
  private CountDownTimer activeTimer;
  private AdView mBottomBanner;

  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioNext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //Portrait mode
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ejercicioName = getResources().getString(R.string.z59);
    ejercicioDesc = getResources().getString(R.string.Desc_z59);
    ejercicioGif = "z59.gif";
    ejercicioVideo = "diViHOkOZyg";
    ejercicioNext = getResources().getString(R.string.z75);

    ImageView imageAbout = findViewById(R.id.image);
    imageAbout.setImageResource(R.drawable.clases_01);

    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);
    try {
      // The asset is read fully into a byte array before it is handed to the view. If it fails to
      // open, the screen stays without an animation.
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {
    }

    // Final copies, so the anonymous click listener below can capture them.
    final String titulosend = ejercicioName;
    final String descsend = ejercicioDesc;
    final String imagensend = ejercicioGif;
    final String videosend = ejercicioVideo;

    ImageView imageEjer = findViewById(R.id.ejer14);
    imageEjer.setImageResource(R.drawable.ic_tool_8);

    LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opening the detail screen pauses the countdown. It stays paused until the resume button
        // is pressed.
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent1 = new Intent(MainActivity14.this, DetailActivityClases.class);
        intent1.putExtra("titulo", titulosend);
        intent1.putExtra("desc", descsend);
        intent1.putExtra("gif", imagensend);
        intent1.putExtra("video", videosend);
        startActivity(intent1);
      }
    });

    // Read by the handlers and by onCountdownFinish for the "voz" and "pito" switches. Both
    // default to true when they are unset.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Set the duration of the timer
    duration = Integer.parseInt("40");

    ImageView infoButton = findViewById(R.id.buttonInfoClases);
    infoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        DialogInfoClasesM1NoEquip cuadro = new DialogInfoClasesM1NoEquip(MainActivity14.this);
      }
    });

    mBottomBanner = findViewById(R.id.av_bottom_banner);

    setUpBottomBanner();

    ImageView continuar = findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Resume. Any live timer is cancelled first, so two timers never update the counter at the
        // same time.
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        if (activeTimer != null) {
          activeTimer.cancel();
        }
        // Use the timeRemaining value as the duration of the new CountDownTimer
        CountDownTimer timer = new CountDownTimer(timeRemaining, 100) {

          @Override
          public void onTick(long millisUntilFinished) {
            // Because of this check, pausing stops the timer on its next tick instead of right
            // away.
            if (isPaused || isCanceled) {
              // If the timer is paused or canceled, we will cancel the timer
              cancel();
            } else {
              // If the timer is not paused or canceled, we will update the TextView and ProgressBar, and set the timeRemaining value to millisUntilFinished
              textView.setText("" + millisUntilFinished / 1000);
              // Gives 100 at the full 40000 ms, 50 at 20000 ms and 0 at the end. Since the bar is
              // rotated, it empties as time runs out.
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            }
          }

          @Override
          public void onFinish() {
            // Keeps a timer that finishes while paused or canceled from moving to the next screen.
            if (isPaused || isCanceled) return;
            onCountdownFinish();
          }
        };
        timer.start();
        activeTimer = timer;
        activeTimer = timer;
        // The voice cue is queued after the timer starts. ttsManager is set later in onCreate,
        // before any click can happen.
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(text);
        }
      }
    });

    ImageView pausa = findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Set the isPaused flag to true
        gifImageView.stopAnimation();
        // The spoken cue happens before the flag is set. The timer keeps running until its next
        // tick sees isPaused.
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(text);
        }
        isPaused = true;
      }
    });

    ImageView left = findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Both flags are set, so the running timer neither ticks again nor calls onCountdownFinish
        // after this screen is left.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.pausa);
          String name = ejercicioName;
          ttsManager.initQueue(text + name);
        }

        Intent intent = new Intent(MainActivity14.this, Pause_14.class);
        startActivity(intent);
        // A zero transition makes the switch to the pause screen instant. finish() removes this
        // screen from the back stack.
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView right = findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The forward arrow follows the same route as a normal finish, to Pause_15, but without
        // the whistle.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.pausa);
          String name = ejercicioNext;
          ttsManager.initQueue(text + name);
        }

        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView closeRutine = findViewById(R.id.buttonClose);
    closeRutine.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog constructor shows itself. Pausing here stops the timer, and closing the
        // dialog with Cerrar or Continuar leaves it paused until resume.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    ImageView shareRutine = findViewById(R.id.buttonShare);
    shareRutine.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
        startActivity(Intent.createChooser(intent, "Share with"));
      }
    });

    progressBar = findViewById(R.id.progressBar);
    // The bar is rotated 180 degrees, so the falling progress value looks like a bar shrinking
    // from the other side.
    progressBar.setRotation(180); // Rotate the progress bar by 180 degrees to invert the progress
    textView = findViewById(R.id.timer);

    // Created before the first timer starts, so onCountdownFinish and the voice cues have an
    // engine to queue on.
    ttsManager = new TTSManager();
    ttsManager.init(MainActivity14.this);

    // Start the timer
    CountDownTimer timer = new CountDownTimer(duration * 1000, 100) {

      // Same tick logic as the resume timer: it updates the seconds text (39999 ms shows "39") and
      // saves timeRemaining.
      @Override
      public void onTick(long millisUntilFinished) {
        if (isPaused || isCanceled) {
          // If the timer is paused or canceled, we will cancel the timer
          cancel();
        } else {
          // If the timer is not paused or canceled, we will update the TextView and ProgressBar, and set the timeRemaining value to millisUntilFinished
          textView.setText("" + millisUntilFinished / 1000);
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;
        }
      }

      @Override
      public void onFinish() {
        // Skips the move to the next screen if the user paused or left before the time ran out.
        if (isPaused || isCanceled) return;
        onCountdownFinish();
      }
    };
    timer.start();
    activeTimer = timer;
    activeTimer = timer;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Restarts the GIF when the screen becomes visible again, for example on return from the
    // detail screen. The countdown stays paused.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    // Back does not leave right away. It pauses the countdown and asks for confirmation through
    // the close dialog.
    DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity14.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * An inner class, so its buttons can set isCanceled and call finish() and startActivity on the
   * enclosing activity.
   */
  private class DialogCerrarRutina {
    private Dialog dialog;

    private DialogCerrarRutina(final Context context) {
      this.dialog = new Dialog(context);
      this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelable, so a tap outside or the back key dismisses the dialog the same way Cerrar and
      // Continuar do. All three leave isPaused set.
      this.dialog.setCancelable(true);
      this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      this.dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      ImageView buttonCerrar = this.dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = this.dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = this.dialog.findViewById(R.id.buttonContinuar);
      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The countdown is stopped and this screen closes, so back does not return to it.
          isCanceled = true;
          dialog.dismiss();
          finish();
          // Starting the new screen after finish() still works, because the activity only goes
          // away once the current callback returns.
          startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
        }
      });
      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      this.dialog.show();
    }
  }

  private void onCountdownFinish() {
    // The final tick fires before zero, so the bar is cleared here explicitly.
    progressBar.setProgress(0);
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
      String text = getResources().getString(R.string.pausa);
      String name = ejercicioNext;
      ttsManager.initQueue(text + name);
    }

    // Finishing the countdown always leads to Pause_15, the same as the forward arrow.
    Intent intent = new Intent(MainActivity14.this, Pause_15.class);
    startActivity(intent);
    overridePendingTransition(0, 0);
    finish();
  }

  private void setUpBottomBanner() {
    // Marking the test device makes that device get test ads instead of live ones.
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
    // Null checks guard the lifecycle callbacks in case the banner view was not found.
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
    // Cancels the last timer, so it cannot tick or finish after the activity is destroyed.
    if (activeTimer != null) {
        activeTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }
}
