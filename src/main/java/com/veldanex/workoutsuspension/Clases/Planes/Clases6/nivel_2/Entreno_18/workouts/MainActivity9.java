/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds with a seconds readout and a progress bar, and then
 * moves on to the next pause screen. The shared flags isPaused and isCanceled control the
 * countdown. Any button that sets isPaused makes the running CountDownTimer cancel itself on its
 * next tick, and timeRemaining keeps the last remaining time so the resume button can start a new
 * timer from there. Spoken cues and a whistle depend on the "voz" and "pito" preferences, and ads
 * load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.Clase6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.DialogInfoClases6Nivel2Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_18.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

  private ProgressBar progressBar;
  private TextView textView;
  private InterstitialAd mInterstitialAd;
  private GifImageView gifImageView;
  /**
   * Exercise length in seconds. The timer callbacks also use it to scale the remaining
   * milliseconds into a progress percentage.
   */
  private int duration;
  private SharedPreferences sharedPref;
  private TTSManager ttsManager = null;
  /**
   * Set by pause, info, share, close and back. The next timer tick sees it and cancels the timer,
   * so pausing takes effect within one 100 ms tick.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Set when leaving by arrow or exit. It stops both ticks and onFinish, so a leftover timer
   * cannot open a second pause screen.
   */
  private boolean isCanceled = false;
  /**
   * Milliseconds left as of the last unpaused tick. Resume counts down from this value.
   */
  private long timeRemaining = 0;
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioNext;
  private AdView mBottomBanner;
  public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView info = findViewById(R.id.buttonInfoClases);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        // Creating the dialog object shows it. The countdown stays stopped until the resume button
        // is pressed.
        new DialogInfoClases6Nivel2Entreno18(MainActivity9.this);
      }
    });

    ejercicioName = getResources().getString(R.string.z78);
    ejercicioDesc = getResources().getString(R.string.Desc_z78);
    ejercicioGif = "z78.gif";
    ejercicioVideo = "P4JLDGwpY1w";
    ejercicioNext = (getResources().getString(R.string.z38));

    ImageView myImageView=(ImageView)findViewById(R.id.image);
    myImageView.setImageResource(R.drawable.clases_06);

    TextView titulo = (TextView)findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView =  findViewById(R.id.gifImageView);
    InputStream is;
    try {
      is = getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(is);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException e) {
    }


    // Final copies so the anonymous click listener below can capture them for the detail screen's
    // extras.
    final String title = ejercicioName;
    final String description = ejercicioDesc;
    final String gifName = ejercicioGif;
    final String videoId = ejercicioVideo;


    ImageView my9ImageView=(ImageView)findViewById(R.id.ejer9);
    my9ImageView.setImageResource(R.drawable.ic_tool_8);

    LinearLayout info1 = findViewById(R.id.info);
    info1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
        intent.putExtra("titulo", title);
        intent.putExtra("desc", description);
        intent.putExtra("gif", gifName);
        intent.putExtra("video", videoId);
        startActivity(intent);
      }
    });


    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Fixed at 35 seconds for this exercise.
    duration = Integer.parseInt(("35"));

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();


    ImageView reiniciar =  findViewById(R.id.continuar);
    reiniciar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Resuming only makes sense after a pause. This guard stops a second timer from starting
        // while one is already running.
        if (!isPaused) return;
        gifImageView.startAnimation();

        isPaused = false;
        isCanceled = false;
        long countDownTo = timeRemaining;

        // Cancels any timer that is still alive so that two timers never update the same views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms. This is also the longest delay before a pause is noticed.
        countDownTimer = new CountDownTimer(countDownTo, 100) {
          public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Remaining ms divided by duration*10 gives a percentage, e.g. 17500 / 350 = 50. A
              // full 35000 ms gives 100.
              int percentComplete = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(percentComplete);
              timeRemaining = millisUntilFinished;
            } else {
              cancel();
            }
          }
          public void onFinish() {
            // A timer that finishes after a pause or a cancel must not advance the workout.
            if (isPaused || isCanceled) return;
            onCountdownFinish();
          }
        }.start();

        if (sharedPref.getBoolean("voz", true)) {
          String toSpeak = getResources().getString(R.string.sn_weiter);
          // Only spoken when the "voz" preference is on, which is the default.
          ttsManager.initQueue(toSpeak);
        }

      }
    });


    ImageView pausa =  findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
          String toSpeak = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(toSpeak);
        }

        isPaused = true;
      }
    });


    ImageView left =  findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both flags are set so the abandoned timer neither ticks nor calls onCountdownFinish.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String toSpeak = getResources().getString(R.string.pausa);
          String toSpeak1 = ejercicioName;
          ttsManager.initQueue(toSpeak + toSpeak1);
        }

        // The left arrow goes to Pause_9. The right arrow and the natural end of the countdown go
        // to Pause_10.
        Intent intent = new Intent(MainActivity9.this, Pause_9.class);
        startActivity(intent);

        // Turns off the transition animation so the switch to the pause screen is instant.
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack.
        finish();
      }
    });

    ImageView right =  findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        isPaused = true;
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
          String toSpeak = getResources().getString(R.string.pausa);
          String toSpeak9 = ejercicioNext;
          ttsManager.initQueue(toSpeak + toSpeak9);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
      }
    });


    ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
    cerrar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new MainActivity9.DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });


    ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
    compartir.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
        startActivity(Intent.createChooser(sharingIntent, "Share with"));
      }
    });


    progressBar =  findViewById(R.id.progressBar);
    // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls from
    // 100 toward 0.
    progressBar.setRotation(180);

    textView =  findViewById(R.id.timer);

    // Created before onCreate returns, so it is ready before any click handler above can run.
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // 35 seconds becomes 35000 ms for the timer.
    long countDownTo = duration * 1000;

    countDownTimer = new CountDownTimer(countDownTo, 100) {
      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          int percentComplete = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(percentComplete);
          timeRemaining = millisUntilFinished;
        } else {
          // The timer stops itself here. The last value stored in timeRemaining stays unchanged.
          cancel();
        }
      }
      public void onFinish() {
        if (isPaused || isCanceled) return;
        onCountdownFinish();
      }
    }.start();


    // Uses the application context so the ad object does not hold on to this activity.
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    mInterstitialAd.isLoaded();
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        // Loads a fresh ad after each one is closed, so the next show has content ready.
        requestNewInterstitial();
      }
    });

    requestNewInterstitial();

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Restarts only the animation. The countdown stays in whatever state isPaused left it.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    new MainActivity9.DialogCerrarRutina(MainActivity9.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Exists only for its constructor, which builds and shows the exit confirmation dialog. Callers
   * throw away the instance.
   */
  private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {

      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Tapping outside or pressing back dismisses the dialog, just like the close and continue
      // buttons. The timer stays paused either way.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
          // The countdown is stopped and this screen closes, so back does not return to it.
          startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
          // Shown as this screen closes and the plan screen opens.
          mInterstitialAd.show();
          // Keeps the paused timer from ever finishing into a pause screen after the user has
          // left.
          isCanceled = true;
          dialog.dismiss();
          finish();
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


  private void onCountdownFinish() {

    // Sets the bar to empty no matter what value the last tick left on it.
    progressBar.setProgress(0);

    // The whistle plays only when the "pito" preference is on, which is the default.
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }

    if (sharedPref.getBoolean("voz", true)) {
      String toSpeak = getResources().getString(R.string.pausa);
      String toSpeak1 = ejercicioNext;
      ttsManager.initQueue(toSpeak + toSpeak1);
    }

    // The natural end follows the same path as the right arrow: announce the next exercise, open
    // Pause_10 and finish.
    Intent intent = new Intent(MainActivity9.this, Pause_10.class);
    startActivity(intent);

    overridePendingTransition(0, 0);
    finish();
  }


  /* Carga Bottom Banner Ad */
  private void setUpBottomBanner() {

    /* Creo un objeto AdRequest y lo cargo en el banner de relleno  */
    AdRequest adRequest =
            new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    // The banner's listener is attached after loading starts, and both of its callbacks are empty.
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


  /* Anuncios Bottom Banner */
  @Override
  public void onResume() {
    super.onResume();
    // Checked for null because the banner is looked up partway through onCreate.
    if (mBottomBanner != null) {
      mBottomBanner.resume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing the banner stops its work while the screen is not in the foreground.
    if (mBottomBanner != null) {
      mBottomBanner.pause();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancelling here stops a running timer from ticking against views that are already gone.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }


  /** Anuncio de pantalla completa */
  private void requestNewInterstitial() {
    // Marked with the same test device identifier as the banner request.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mInterstitialAd.loadAd(adRequest);
  }

}
