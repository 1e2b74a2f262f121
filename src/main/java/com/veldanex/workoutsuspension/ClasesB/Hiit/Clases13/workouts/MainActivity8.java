/*
 * Runs one timed exercise screen of a HIIT class: it shows the exercise title and a looping GIF,
 * counts down 35 seconds on a progress bar and a text view, then opens the Pause_9 screen. The two
 * flags isPaused and isCanceled are shared by every button handler and by both countdown timers. A
 * running timer cancels itself on its next tick once either flag is set, and timeRemaining keeps
 * the last ticked value so the continue button can start a fresh timer from there. Voice cues go
 * through TTSManager and the whistle through SoundPool, gated by the "voz" and "pito" preferences,
 * both defaulting to true.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.DialogInfoClases13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause.Pause_8;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

  /**
   * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are marked as
   * test requests.
   */
  public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
  private ProgressBar progressBar;
  private TextView textView;
  /**
   * Exercise length in seconds. It sets the starting milliseconds of the first timer and the
   * divisor that scales ticks to progress.
   */
  private int duration;
  private TTSManager ttsManager = null;
  /**
   * Set by the pause, info, share, close, back and arrow actions; only the continue button clears
   * it.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Set when leaving this screen, so a timer still alive neither updates views nor calls
   * onCountdownFinish.
   */
  private boolean isCanceled = false;
  /**
   * Stays 0 until the first tick; the continue button restarts from whatever value it holds.
   */
  private long timeRemaining = 0;
  private SharedPreferences sharedPref;

  private AdView mBottomBanner;

  /**
   * ejercicioDesc is loaded from the same string resource as ejercicioName. ejercicioNext is only
   * spoken, after the pause prompt.
   */
  String ejercicioName,  ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

  private GifImageView gifImageView;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView info= findViewById(R.id.buttonInfoClases);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused=true;
        // The dialog instance is not kept. Only the GIF and the flag are touched here, so a
        // running timer stops on its next tick.
        DialogInfoClases13 dialogInfoClases= new DialogInfoClases13(MainActivity8.this);
      }
    });



        ejercicioName =getResources().getString(R.string.trx_10);
         ejercicioDesc=getResources().getString(R.string.trx_10);
         // Asset file name, read into bytes below and also passed to the detail screen.
         ejercicioGif="trx_10.gif";
         ejercicioVideo="X4llxIUyG6s";
         ejercicioNext =getResources().getString(R.string.trx_08);


       ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_10);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

    // Reads the whole asset into memory for the GIF view. On IOException the view simply stays
    // without an animation and the screen carries on.
    try {
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ignored) {
    }



    // Final local copies of the exercise data for the detail-screen listener below.
    final String title8=ejercicioName;
    final String desc9=ejercicioDesc;
    final String gif10=ejercicioGif;
    final String video11=ejercicioVideo;


    ImageView ejer8 = this.findViewById(R.id.ejer8);
    ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout5= findViewById(R.id.info);
        linearLayout5.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            gifImageView.stopAnimation();
            isPaused=true;

            Intent intent5 = new Intent(MainActivity8.this, DetailActivityClases.class);
            intent5.putExtra("titulo",title8);
            intent5.putExtra("desc",desc9);
            intent5.putExtra("gif",gif10);
            intent5.putExtra("video",video11);
            startActivity(intent5);

          }
        });


    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Fixed at 35 seconds, i.e. 35000 ms for the first timer.
    duration= Integer.parseInt("35");



    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    //Continuar
    ImageView continuar = findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Presses while the timer is running are ignored, which keeps a second timer from counting
        // alongside the first.
        if (!isPaused) return;

        gifImageView.startAnimation();
        isPaused=false;
        isCanceled = false;
        long timeLeft = timeRemaining; // time remaining in milliseconds
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A new timer is started on each press; any timer still running is cancelled first.
        countDownTimer = new CountDownTimer(timeLeft, 100) {
          @Override
          public void onTick(long millisUntilFinished) {
            if (isPaused||isCanceled) {
              cancel();
            } else {
              // update the progress bar and time remaining TextView
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Same scaling as the first timer. With 35 s the divisor is 350, so 35000 ms gives
              // 100 and 17500 ms gives 50.
              int progress = (int) (millisUntilFinished / (duration*10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished; // track the time remaining in milliseconds
            }
          }

          @Override
          public void onFinish() {
            // A timer that reaches zero after a pause or a navigation must not trigger the
            // transition a second time.
            if (isPaused || isCanceled) return;
            onCountdownFinish();
          }
        }.start();

        if (sharedPref.getBoolean("voz",true)){
          final String s = getResources().getString(R.string.sn_weiter);
          // ttsManager is created at the end of onCreate, before any click can be delivered, so it
          // is set by the time this runs.
          ttsManager.initQueue(s);
        }

      }
    });



//Pausa
    ImageView pausa = findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("voz",true)){
          final String s = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(s);
        }
        // The timer is not cancelled here. Its next tick, at most about 100 ms later, sees the
        // flag and cancels it, leaving timeRemaining at the last shown value.
        isPaused = true;

      }
    });



//izquierda

    ImageView left = this.findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both flags are raised before leaving, so any pending tick cancels the timer and onFinish
        // returns early.
        isPaused=true;
        isCanceled=true;

        if (sharedPref.getBoolean("voz",true)){
          final String s = getResources().getString(R.string.pausa);
          String text1 = s;
          String text2 =ejercicioName;
          // The pause prompt and the current exercise name are joined with no separator into one
          // utterance.
          ttsManager.initQueue(text1+text2);
        }
        Intent intent1 = new Intent(MainActivity8.this, Pause_8.class);
        startActivity(intent1);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so returning from the pause screen
        // does not resume it.
        finish();
      }
    });

//derecha
    ImageView right = this.findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isPaused=true;
        isCanceled=true;

        if (sharedPref.getBoolean("voz",true)){
          final String s = getResources().getString(R.string.pausa);
          String text1 = s;
          String text2 =ejercicioNext;
          ttsManager.initQueue(text1+text2);
        }
        // The same destination that onCountdownFinish opens when the time runs out.
        Intent intent1 = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent1);
        overridePendingTransition(0, 0);
        finish();
      }
    });




//BotonCerrar
    ImageView buttonClose= findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused=true;
      }


    });



    //BotonShare
    ImageView mButtonShare= findViewById(R.id.buttonShare);
    mButtonShare.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused=true;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
        startActivity(Intent.createChooser(intent, "Share with"));

      }


    });



    progressBar = findViewById(R.id.progressBar);

    // Rotated 180 degrees, the bar shrinks toward the opposite end as progress falls from 100 to
    // 0.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);

    ttsManager = new TTSManager();
    ttsManager.init(this);


    // 35 * 1000 = 35000 ms, ticking every 100 ms.
    long timeLeft = duration*1000; // time remaining in milliseconds
    countDownTimer = new CountDownTimer(timeLeft, 100) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (isPaused||isCanceled) {
          cancel();
        } else {
          // update the progress bar and time remaining TextView
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // At 7000 ms left, 7000 / 350 gives 20, so the bar shows one fifth.
          int progress = (int) (millisUntilFinished / (duration*10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished; // track the time remaining in milliseconds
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
    // Restarts the GIF whenever the activity becomes visible again, even if isPaused is still
    // true.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
  }








  @Override
  public void onBackPressed() {
    // super.onBackPressed is not called, so Back only opens the confirmation dialog and pauses.
    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
      gifImageView.stopAnimation();
      isPaused=true;
    }








  /**
   * A confirmation dialog that is built and shown entirely in its constructor. The close and
   * continue buttons only dismiss it; exit ends the routine.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {

      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      // A transparent window background lets the layout's own shape show without a dialog frame.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);



      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Raised first so the still-alive timer cannot call onCountdownFinish during teardown.
          isCanceled=true;
          dialog.dismiss();
          // Closes every activity of this task, then opens the class screen as a fresh start.
          finishAffinity();
          startActivity(new Intent(getApplicationContext(),Clase13Activity.class));
        }
      });

      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Dismissing does not resume the workout. isPaused stays true until the continue button
          // is pressed.
          dialog.dismiss();


        }
      });
      dialog.show();
    }
  }


  /**
   * Reached only from a timer's onFinish while neither flag is set. It plays the optional whistle
   * and voice prompt, then hands over to Pause_9 and finishes this screen.
   */
  private void onCountdownFinish() {

    // The last tick usually leaves a small nonzero value, so the bar is emptied explicitly.
    progressBar.setProgress(0);

    if (sharedPref.getBoolean("pito",true)){
      SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz",true)){
      final String s = getResources().getString(R.string.pausa);
      String text1 = s;
      String text2 =ejercicioNext;
      ttsManager.initQueue(text1+text2);
    }

    Intent intent1 = new Intent(MainActivity8.this, Pause_9.class);
    startActivity(intent1);
    overridePendingTransition(0, 0);
    finish();



  }








// Admob

  private void setUpBottomBanner() {
    // Builds the banner request, marking DEVICE_ID as a test device, and loads it into the bottom
    // AdView.
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();
    mBottomBanner.loadAd(adRequest);
    // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
    mBottomBanner.setAdListener(new AdListener(){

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
    // Forwards the activity lifecycle to the banner. The null check covers a banner view that was
    // not found.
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
    // Stops the current timer so no ticks reach views of a destroyed activity.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }

}
