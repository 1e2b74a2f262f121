/*
 * Runs a 55-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and info links. onCreate wires everything and starts a timer that ticks every 100
 * ms, updating the seconds text and a flipped progress bar. When the timer finishes, it whistles
 * and speaks the exercise name if the "pito" and "voz" preferences allow, then opens
 * MainActivity7. The buttons, the dialogs and the back key share the isPaused and isCanceled
 * flags: once either is set, the running timer cancels itself on its next tick. The play button
 * then builds a fresh timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

  /**
   * Identifier handed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
   */
  public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
  private SharedPreferences sharedPref;
  private ProgressBar progressBar;
  private TextView textView;
  private GifImageView gifImageView;
  /**
   * Pause length in whole seconds; it is both the timer length and the base of the progress
   * divisor, so it must stay above zero.
   */
  private int duration;
  /**
   * Set by the info, detail, share, pause and close buttons and by back; only the play button
   * clears it, and both timers check it in onTick and onFinish.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Set when leaving through the skip buttons or the exit dialog, so a timer still pending cannot
   * run its onFinish navigation afterwards.
   */
  private boolean isCanceled = false;
  /**
   * Milliseconds left at the last unpaused tick; the play button restarts the countdown from this
   * value rather than from the full duration.
   */
  private long timeRemaining = 0;

  private TTSManager ttsManager = null;

  ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

  String ejercicioName;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioDesc;
  /**
   * Name spoken when the left button steps back to MainActivity6.
   */
  String ejercicio0Name;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView infoClases = findViewById(R.id.buttonInfoClases);

    infoClases.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            gifImageView.stopAnimation();

            // The timer sees this flag on its next tick and cancels itself; the countdown resumes
            // only through the play button.
            isPaused = true;

            new DialogInfoClases6Nivel2Entreno14(Pause_7.this);
          }
        });

    ejercicio0Name = getResources().getString(R.string.z73);
    ejercicioName = getResources().getString(R.string.z102);
    ejercicioDesc = getResources().getString(R.string.Desc_z102);
    // Asset file name opened as a stream when the GIF is loaded below; the same value goes to
    // DetailActivityClases as the "gif" extra.
    ejercicioGif = "z102.gif";
    ejercicioVideo = "qWGC6RQJqGk";

    // Indicators ejer11 to ejer15 are hidden, leaving the layout's remaining indicators visible.
    ejer11 = findViewById(R.id.ejer11);
    ejer11.setVisibility(View.GONE);

    ejer12 = findViewById(R.id.ejer12);
    ejer12.setVisibility(View.GONE);

    ejer13 = findViewById(R.id.ejer13);
    ejer13.setVisibility(View.GONE);

    ejer14 = findViewById(R.id.ejer14);
    ejer14.setVisibility(View.GONE);

    ejer15 = findViewById(R.id.ejer15);
    ejer15.setVisibility(View.GONE);

    TextView nombre = findViewById(R.id.titulo);
    nombre.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);
    // The whole asset is read into memory before playback; on IOException the view stays empty and
    // the rest of the screen still loads.
    try {

      InputStream inputStream = getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();

    } catch (IOException ex) {
    }

    ImageView ejercicios = findViewById(R.id.ejer7);
    ejercicios.setImageResource(R.drawable.ic_ejercicios);
    // SRC_IN keeps the icon's shape and replaces all of its colour with colorRojo.
    ejercicios.setColorFilter(
        ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
        PorterDuff.Mode.SRC_IN);

    ImageView image = findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_06);

    // Final snapshots for the listener below, so the detail screen always receives the values set
    // above.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v = ejercicioVideo;

    LinearLayout info = findViewById(R.id.info);

    info.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {

            gifImageView.stopAnimation();

            isPaused = true;

            Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);

            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);

            startActivity(intent);
          }
        });

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    TextView textPause = findViewById(R.id.textPausa);

    textPause.setText(R.string.preparate);

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // Parsed from a string into duration, giving 55 seconds and a total of 55000 ms.
    String seconds = "55";

    duration = Integer.parseInt(seconds);

    progressBar = findViewById(R.id.progressBar);

    // Rotating the bar by 180 degrees makes it shrink from the opposite end as progress falls.
    progressBar.setRotation(180);

    textView = findViewById(R.id.timer);

    ttsManager = new TTSManager();
    ttsManager.init(Pause_7.this);

    // Multiplied as int and then widened; 55 * 1000 = 55000 fits easily.
    final long total = duration * 1000;

    CountDownTimer timerCountDown =
        new CountDownTimer(total, 100) {
          @Override
          public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              // Integer division floors the value, so 27900 ms left shows "27".
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // remaining time as a percentage of the whole pause
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            } else {

              // Stopping here leaves timeRemaining at the last unpaused tick, which is where play
              // restarts.
              cancel();
            }
          }

          @Override
          public void onFinish() {
              // Guards against a timer that reaches its end after pause or a skip has already
              // taken over.
              if (isPaused || isCanceled) return;

            // Both preferences default to true when they have never been set.
            boolean beep = sharedPref.getBoolean("pito", true);
            if (beep) {
              SoundPool.playWhistle(getApplicationContext());
            }

            boolean txt2speech = sharedPref.getBoolean("voz", true);
            if (txt2speech) {
              String text = ejercicioName;
              ttsManager.initQueue(text);
            }

            progressBar.setProgress(0);

            Intent intent = new Intent(Pause_7.this, MainActivity7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finishAffinity also closes the activities beneath this one in the task, so Back from
            // MainActivity7 does not return to this pause.
            finishAffinity();
          }
        };
    timerCountDown.start();
    // The field is what play and onDestroy cancel; play replaces it with each new timer it
    // creates.
    countDownTimer = timerCountDown;

    ImageView buttonClose = findViewById(R.id.buttonClose);

    buttonClose.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            new DialogCerrarRutina(Pause_7.this);
            gifImageView.stopAnimation();
            isPaused = true;
          }
        });

    ImageView buttonShare = findViewById(R.id.buttonShare);

    buttonShare.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id="
                    + "com.veldanex.workoutsuspension");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
          }
        });

    ImageView play = findViewById(R.id.continuar);

    play.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            // Ignoring play while already running prevents two timers from driving the same views.
            if (!isPaused) return;

            boolean txt2speech = sharedPref.getBoolean("voz", true);
            if (txt2speech) {
              String text = getResources().getString(R.string.sn_weiter);
              ttsManager.initQueue(text);
            }
            gifImageView.startAnimation();

            isPaused = false;

            isCanceled = false;

            long timer = timeRemaining;

            // The old timer is cancelled first, so only the new one updates the text, the bar and
            // timeRemaining.
            if (countDownTimer != null) {
              countDownTimer.cancel();
            }
            // Progress is still measured against the full duration, so the bar continues from the
            // point where it stopped instead of refilling.
            countDownTimer = new CountDownTimer(timer, 100) {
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
                  // Same guard as the first timer: a pause or a skip before the end suppresses the
                  // whistle, the speech and the navigation.
                  if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                  String text = ejercicioName;
                  ttsManager.initQueue(text);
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

    ImageView pause = findViewById(R.id.pausa);

    pause.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Unlike the skip buttons, this keeps the activity open, and timeRemaining is
            // preserved for play.
            gifImageView.stopAnimation();

            isPaused = true;

            boolean txt2speech = sharedPref.getBoolean("voz", true);
            if (txt2speech) {
              String text = getResources().getString(R.string.sn_pause);
              ttsManager.initQueue(text);
            }
          }
        });

    ImageView left = findViewById(R.id.left);

    left.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Both flags are set so the timer cancels on its next tick and can never navigate to
            // MainActivity7 after this screen has gone.
            isPaused = true;

            isCanceled = true;

            boolean txt2speech = sharedPref.getBoolean("voz", true);
            if (txt2speech) {
              String text = ejercicio0Name;
              ttsManager.initQueue(text);
            }

            Intent intent = new Intent(Pause_7.this, MainActivity6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Plain finish is used here, unlike the timer's finishAffinity, so earlier activities
            // in the task stay open.
            finish();
          }
        });

    ImageView right = findViewById(R.id.right);

    right.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {

            // Skipping forward announces and opens the same exercise that the timer would have
            // reached at zero.
            isPaused = true;

            isCanceled = true;

            boolean txt2speech = sharedPref.getBoolean("voz", true);
            if (txt2speech) {
              String text = ejercicioName;
              ttsManager.initQueue(text);
            }

            Intent intent = new Intent(Pause_7.this, MainActivity7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
          }
        });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Animation follows visibility: it starts whenever the screen becomes visible and stops when
    // it is hidden.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {

    // Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog is
    // up.
    new DialogCerrarRutina(this);

    gifImageView.stopAnimation();

    isPaused = true;
  }

  /**
   * The dialog is built and shown entirely in the constructor. Its close and continue buttons only
   * dismiss it, so the countdown stays paused until play is pressed.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
      buttonCerrar.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.dismiss();
            }
          });
      buttonSalir.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              // Marking the screen cancelled first stops a pending timer from opening
              // MainActivity7 after the exit.
              isCanceled = true;

              dialog.dismiss();
              finish();

              // Leaving the routine returns to the Clase6Nivel2Entreno14 screen rather than to the
              // next exercise.
              startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
            }
          });
      buttonContinuar.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.dismiss();
            }
          });
      dialog.show();
    }
  }

  /**
   * Assigned in onCreate before setUpBottomBanner runs; the lifecycle methods below null-check it.
   */
  private AdView mBottomBanner;

  private void setUpBottomBanner() {
    // The request is built with the test device registered and loaded at once; the listener's
    // callbacks do nothing.
    AdRequest adRequest =
        new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(
        new AdListener() {

           @Override
           public void onAdLoaded() {

           }

           @Override
           public void onAdClosed() {  }
        });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The banner's pause and resume follow the activity's own lifecycle.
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
    // Cancelling here stops timer callbacks from touching views or starting activities after
    // destruction; it covers whichever timer play created last.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }
}
