/*
 * Runs a 65-second rest countdown before the next exercise of a routine, showing a looping GIF of
 * that exercise, a seconds counter and a draining progress bar, then whistles, speaks the exercise
 * name and opens MainActivity7 once time runs out. The timer callbacks and the button handlers
 * share three fields: isPaused and isCanceled make the next tick cancel the timer and make
 * onFinish do nothing, and timeRemaining keeps the last unpaused time so that play can build a new
 * timer from it. The left and right buttons jump at once to MainActivity6 or MainActivity7. The
 * close button and back open a dialog that can leave to Clase7ActivityNivel_1. A bottom banner ad
 * follows the activity's pause, resume and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

  private GifImageView gifImageView;
  private AdView mBottomBanner;
  private ProgressBar progressBar;
  private TextView textView;
  // Get preferences
  private SharedPreferences sharedPref;
  String ejercicioName;
  String ejercicioGif;
  String ejercicio0Name;
  String ejercicioDesc;
  String ejercicioVideo;
  private int duration;
  private TTSManager ttsManager = null;
  /**
   * Set by the info, detail, share, stop, pause and back actions; the running timer only sees it
   * on its next tick, so the countdown halts within about 100 ms rather than at once.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Set when leaving through left, right or the exit dialog; like isPaused, it makes a pending
   * onFinish return without whistling or navigating.
   */
  private boolean isCanceled = false;
  /**
   * Updated only by unpaused ticks and used as the length of the resumed timer; it stays 0 until
   * the first tick, so a resume before any tick starts a timer of zero length.
   */
  private long timeRemaining = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The info button pauses without cancelling, so the countdown waits for the play button
        // after the dialog closes.
        gifImageView.stopAnimation();
        isPaused = true;
        DialogInfoClases7Nivel1 dialogInfoClases7Nivel1 = new DialogInfoClases7Nivel1(com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_7.this);
      }
    });
    // All three names read the same string resource; ejercicio0Name is what the left button
    // announces.
    ejercicio0Name = getResources().getString(R.string.trx_01);
    ejercicioName = getResources().getString(R.string.trx_01);
    ejercicioDesc = getResources().getString(R.string.trx_01);
    ejercicioGif = "trx_01.gif";
    ejercicioVideo = "S8EtXsz4uhk";

    TextView tvEjercicioName = (TextView) findViewById(R.id.titulo);
    tvEjercicioName.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

    // The whole GIF asset is read into memory and handed to the view as bytes; an IOException is
    // swallowed, which leaves the image blank while the countdown still runs.
    try {
      InputStream inputStream = getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    }catch (IOException ex){}

    // Tints step 7's icon red so this step stands out in the row of step icons.
    ImageView   pic7 = (ImageView) findViewById(R.id.ejer7);
    pic7.setImageResource(R.drawable.ic_ejercicios);
    pic7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
    ImageView   pic = (ImageView) findViewById(R.id.image);
    pic.setImageResource(R.drawable.clases_b_07);
    // Final copies so the anonymous click listener below can capture them.
    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;
    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
    linearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        gifImageView.stopAnimation();
        isPaused = true;
        // The detail screen is opened while this one stays paused, not cancelled, so after
        // returning the user must press play to go on.
        Intent intent = new Intent(com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_7.this, DetailActivityClases.class);
        intent.putExtra("titulo", titulo);
        intent.putExtra("desc", desc);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);
        startActivity(intent);
      }
    });

    // Setup Ads
    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    TextView textPausa = (TextView) findViewById(R.id.textPausa);
    textPausa.setText(R.string.preparate);
    // Open preferences
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Get interval time
    duration = Integer.parseInt("65");
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Flip the progressbar vertically
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);
    ImageView buttonStop = (ImageView) findViewById(R.id.buttonClose);

    // Initiate TTS Manager
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // Start countdown
    long interval = duration*1000;
    countDownTimer = new CountDownTimer(interval, 100) {

      public void onTick(long millisUntilFinished) {

        // Ticks do no work once paused or cancelled; they stop the timer instead, and
        // timeRemaining keeps its last unpaused value.
        if(!isPaused && !isCanceled) {

          // Shows whole seconds, truncated: 64950 ms shows "64".
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // Increase the progressbar
          int progress =  (int) (millisUntilFinished/(duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;

        }else{

          cancel();

        }
      }

      public void onFinish() {
        // Guards against a finish that arrives after a pause or an exit, which would otherwise
        // open MainActivity7 a second time.
        if (isPaused || isCanceled) return;
        // Play sound
        // Check if the user wants to hear a whistle
        if (sharedPref.getBoolean("pito", true)) {
          // Play the whistle
          SoundPool.playWhistle(getApplicationContext());
        }
        // Check if the user wants text to speech
        if (sharedPref.getBoolean("voz", true)) {
          // Announce the next exercise
          String name = ejercicioName;
          ttsManager.initQueue(name);

        }

        progressBar.setProgress(0);

        // No transition animation; finishAffinity removes this activity and those below it in the
        // task, so back from the next exercise does not return here.
        Intent intent = new Intent(com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_7.this, MainActivity7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finishAffinity();

      }
    }.start();

    buttonStop.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The stop button shows the exit dialog and pauses; the countdown stays halted if the
        // dialog is simply dismissed.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        gifImageView.stopAnimation();
        isPaused = true;

        // Sharing pauses the countdown the same way as the info button.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
      }
    });

    // Resume the countdown
    ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
    buttonPlay.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Play is ignored while the timer runs, so a second timer can't be started alongside the
        // first.
        if (!isPaused) return;

        if (sharedPref.getBoolean("voz", true)) {
          // Play a text indicating that we're back to work
          String weiter = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(weiter);
        }

        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // The old timer is cancelled before a new one starts from timeRemaining, so two timers can
        // never both tick or both reach onFinish.
        long interval = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(interval, 100) {

          public void onTick(long millisUntilFinished) {

            if(!isPaused && !isCanceled) {

              // Set timer text
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Increase the progressbar
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;

            }else{

              cancel();

            }
          }

          // Same finish steps as the first timer: whistle, speech, reset the bar, then open
          // MainActivity7 and clear the task.
          public void onFinish() {
            if (isPaused || isCanceled) return;
            // Play text
            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
            if (sharedPref.getBoolean("voz", true)) {
                String name = ejercicioName;
                ttsManager.initQueue(name);
            }

            progressBar.setProgress(0);

            Intent intent = new Intent(com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_7.this, MainActivity7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();

          }
        }.start();
      }
    });

    ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
    buttonPause.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The pause button does not cancel the timer itself; the next tick sees isPaused and
        // cancels it.
        gifImageView.stopAnimation();
        isPaused = true;

        // Check if the user wants text to speech
        if (sharedPref.getBoolean("voz", true)) {
          // Read the instruction text
          String pausa = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(pausa);
        }
      }
    });

    // Go to the previous exercise
    ImageView buttonLeft = (ImageView) findViewById(R.id.left);
    buttonLeft.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Both flags are set before leaving so that a tick or finish already queued can't also
        // navigate; only this activity is finished, unlike the finishAffinity used at the natural
        // end.
        isPaused = true;
        isCanceled = true;
        // Check if the user wants text to speech
        if (sharedPref.getBoolean("voz", true)) {
          // Announce the previous exercise
          String weiter = ejercicio0Name;
          ttsManager.initQueue(weiter);
        }
        Intent intent = new Intent(com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_7.this, MainActivity6.class);
        startActivity(intent);

        overridePendingTransition(0,0);
        finish();

      }
    });

    // Skip to the next exercise
    ImageView buttonRight = (ImageView) findViewById(R.id.right);
    buttonRight.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Skips the rest of the pause and opens MainActivity7 at once, with no whistle.
        isPaused = true;
        isCanceled = true;
        // Check if the user wants text to speech
        if (sharedPref.getBoolean("voz", true)) {
          // Announce the next exercise
          String name = ejercicioName;
          ttsManager.initQueue(name);
        }
        Intent intent = new Intent(com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_7.this, MainActivity7.class);
        startActivity(intent);

        overridePendingTransition(0,0);
        finish();

      }
    });

  }

  @Override
  protected void onStart() {
    super.onStart();

    // Restarts the GIF each time the activity becomes visible, whatever isPaused holds; the
    // countdown itself is not resumed here.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();

    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {

      // Back does not leave directly; it pauses and asks through the exit dialog.
      DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
      gifImageView.stopAnimation();
      isPaused = true;
  }


  /**
   * Builds and shows the dialog in its constructor; as an inner class its handlers can set
   * isCanceled and finish this activity.
   */
  private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Dismissing by touch or back, like the close and continue buttons, only closes the dialog
      // and leaves the countdown paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
      Button seguir = (Button) dialog.findViewById(R.id.buttonContinuar);


      // Close the dialog
      close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      // Leave the routine and return to the class screen
      salir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Marks the pause as cancelled before finishing, so a late timer callback can't open
          // MainActivity7.
          isCanceled = true;
          dialog.dismiss();
          finish();
          startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
        }
      });

      seguir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }


  // Helper methods

  private void setUpBottomBanner() {
    // Load the Ad
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    // Load ads into Banner Ads
    mBottomBanner.loadAd(adRequest);
    // Set the adListener
    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
      }


      @Override
      public void onAdClosed() {
      }
    });
  }

  /**
   * DEVICE_ID for Banner Ads
   */
  public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

  // Banner Ad Events
  @Override
  public void onResume() {
    super.onResume();
    // The banner is forwarded the activity's pause and resume so it stops work while hidden.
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
    // Cancels the timer on destroy so that, whatever the flags hold, its onFinish can't start
    // MainActivity7 after this activity is gone.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }

}
