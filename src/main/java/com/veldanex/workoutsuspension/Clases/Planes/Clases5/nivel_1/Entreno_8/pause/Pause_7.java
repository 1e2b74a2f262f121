/*
 * Runs a 35-second rest countdown showing the next exercise's title and looping GIF, then opens
 * MainActivity7. A CountDownTimer ticks every 100 ms to update a seconds label and a progress bar,
 * and it saves the time left in timeRemaining. The shared flags isPaused and isCanceled stop the
 * countdown: every tick cancels its own timer once either flag is set, and onFinish does nothing
 * in that case. Continue builds a new timer from timeRemaining. The arrow buttons go straight to
 * the previous or next screen, and close or back open a confirmation dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.pause;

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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

  /**
   * Rest length in seconds, set once in onCreate. Both timers' progress formulas divide by it, so
   * it must not be zero.
   */
  private int duration;
  private SharedPreferences sharedPref;
  private TextView textView;
  private ProgressBar progressBar;
  private TTSManager ttsManager = null;
  /**
   * Set by every button that leaves or covers the countdown (info, share, close, pause, arrows,
   * back). The running timer cancels itself on its next tick after this becomes true. Only the
   * continue button clears it.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Marks the countdown as abandoned (arrows or leaving through the dialog), so a timer still
   * queued can neither update the view nor navigate.
   */
  private boolean isCanceled = false;
  /**
   * Last remaining time seen by a tick, in milliseconds. The continue button uses it as the length
   * of the new timer, so the countdown resumes near where it stopped.
   */
  private long timeRemaining = 0;
  String ejercicio0Name;
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  private GifImageView gifImageView;
  public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

  private AdView mBottomBanner;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases5Nivel1Entreno8(Pause_7.this);
      }
    });

    // Name of the previous exercise, spoken only when the left arrow goes back to MainActivity6.
    ejercicio0Name = getResources().getString(R.string.z73);
    ejercicioName = getResources().getString(R.string.z102);
    ejercicioDesc = getResources().getString(R.string.Desc_z102);
    // Asset file name read below and also passed to the detail screen. The video value next to it
    // is only forwarded as the "video" extra.
    ejercicioGif = "z102.gif";
    ejercicioVideo = "qWGC6RQJqGk";
    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);
    // If the asset cannot be read, the exception is swallowed and the screen keeps working without
    // an animation.
    try {
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException e) {
    }

    ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
    ejer7.setImageResource(R.drawable.ic_ejercicios);
    // SRC_IN replaces the icon's colours with colorRojo and keeps its shape.
    ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
    ImageView image = findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_05);

    // The anonymous click listener below can only capture final locals, so the field values are
    // copied here.
    final String titulo0 = ejercicioName;
    final String desc0 = ejercicioDesc;
    final String gif0 = ejercicioGif;
    final String video0 = ejercicioVideo;
    LinearLayout info = (LinearLayout) findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        gifImageView.stopAnimation();
        // Opening the detail screen pauses the countdown, and it stays paused after returning
        // until continue is pressed.
        isPaused = true;
        Intent detailIntent = new Intent(Pause_7.this, DetailActivityClases.class);
        detailIntent.putExtra("titulo", titulo0);
        detailIntent.putExtra("desc", desc0);
        detailIntent.putExtra("gif", gif0);
        detailIntent.putExtra("video", video0);
        startActivity(detailIntent);
      }
    });

    // Indicators 9 to 15 are removed from the layout. The lower-numbered indicators keep whatever
    // visibility the layout gives them.
    ImageView ejer9 = findViewById(R.id.ejer9);
    ejer9.setVisibility(View.GONE);
    ImageView ejer10 = findViewById(R.id.ejer10);
    ejer10.setVisibility(View.GONE);
    ImageView ejer11 = findViewById(R.id.ejer11);
    ejer11.setVisibility(View.GONE);
    ImageView ejer12 = findViewById(R.id.ejer12);
    ejer12.setVisibility(View.GONE);
    ImageView ejer13 = findViewById(R.id.ejer13);
    ejer13.setVisibility(View.GONE);
    ImageView ejer14 = findViewById(R.id.ejer14);
    ejer14.setVisibility(View.GONE);
    ImageView ejer15 = findViewById(R.id.ejer15);
    ejer15.setVisibility(View.GONE);

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    TextView textPausa = findViewById(R.id.textPausa);
    textPausa.setText(R.string.preparate);

    /*PREFERENCIAS*/
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // The rest length is fixed at 35 and parsed from this string. The preferences loaded above are
    // not read for it.
    String time = "35";
    int saved = Integer.parseInt(time); // duración de la pausa en segundos
    duration = saved; // establecer la duración obtenida

    progressBar = findViewById(R.id.progressBar);
    // Rotating the bar 180 degrees makes it drain in the opposite direction as the value falls.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);

    // Initialized before the timer starts, so the speech calls in its callbacks have a ready
    // manager.
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // 35 s becomes 35000 ms, and the timer fires onTick every 100 ms.
    int duracion = duration * 1000;
    countDownTimer = new CountDownTimer(duracion, 100) {

      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // The divisor is duration*10 = 350, so 35000 ms gives 100, 17500 ms gives 50 and 0 ms
          // gives 0: a percentage of the rest left. The label above truncates, so 34999 ms shows
          // "34".
          int progress = (int) (millisUntilFinished / (duration * 10)); // dividir milisegundos / duración*10
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished; // actualizar el tiempo restante
        } else {
          cancel();
        }
      }

      // A pause or cancel right at the end stops both the sound and the navigation, so the user is
      // never moved on while paused.
      public void onFinish() {
        if (isPaused || isCanceled) return;
        if (sharedPref.getBoolean("pito", true)) {
          SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
          String text = ejercicioName;
          ttsManager.initQueue(text);
        }
        progressBar.setProgress(0);
        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity, so back from MainActivity7 does not return to this pause.
        finishAffinity();
      }
    }.start();

    ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog opens and the countdown is paused. Dismissing the dialog leaves it paused
        // until continue is pressed.
        new DialogCerrarRutina(Pause_7.this);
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
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
        String share = url;
        intent.putExtra(android.content.Intent.EXTRA_TEXT, share);
        startActivity(Intent.createChooser(intent, "Share with"));
      }
    });

    // Resumes after any action that set isPaused. The new timer lasts only timeRemaining, but its
    // progress still divides by the full duration, so the bar carries on from its earlier level.
    ImageView continuar = (ImageView) findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() { /*Continuar*/
      public void onClick(View view) {
        if (!isPaused) return;
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(text);
        }
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        long tiempo = timeRemaining;
        // The old timer is cancelled before it is replaced, so a timer that has not yet ticked
        // since the pause cannot run alongside the new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Continue does nothing while the countdown runs, so only one timer counts down.
        countDownTimer = new CountDownTimer(tiempo, 100) {
          public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              int progress = (int) (millisUntilFinished / (duration * 10)); // dividir milisegundos / duración*10
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished; // actualizar el tiempo restante
            } else {
              cancel();
            }
          }
          // Like the first timer's finish, this one follows the "pito" and "voz" settings.
          public void onFinish() {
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

    ImageView pause = (ImageView) findViewById(R.id.pausa);
    pause.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the flag and the animation change here. The timer stops itself on its next tick,
        // within about 100 ms.
        gifImageView.stopAnimation();
        isPaused = true;
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(text);
        }
      }
    });

    ImageView left = (ImageView) findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Both flags are set so that the pending timer cancels itself and its onFinish cannot
          // also open a screen.
          isPaused = true;
          isCanceled = true;
          if (sharedPref.getBoolean("voz", true)) {
            String text = ejercicio0Name;
            ttsManager.initQueue(text);
          }
        Intent intent = new Intent(Pause_7.this, MainActivity6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView right = (ImageView) findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          isPaused = true;
          isCanceled = true;
          if (sharedPref.getBoolean("voz", true)) {
            String text = ejercicioName;
            ttsManager.initQueue(text);
          }
        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Unlike the timer's finish, the arrows use finish(), which closes only this activity.
        finish();
      }
    });

  }

  @Override
  protected void onStart() {
    super.onStart();
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
  }

  /**
   * Back does not leave at once: it shows the same confirmation dialog as the close button and
   * pauses the countdown.
   */
  @Override
  public void onBackPressed() {
    new DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  //Crear DIALOGO Para Cerrar Rutina/////////////////////////////////
  private class DialogCerrarRutina {
    private DialogCerrarRutina(@NonNull Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelling by tapping outside just closes the dialog, like the two dismiss buttons, and
      // the countdown stays paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        /*Cerrar Dialogo*/
      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

        /*Salir*/
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Setting isCanceled stops the paused timer for good before the activity finishes and
          // the class screen opens.
          isCanceled = true;
            /*Cerrar Actividad*/
          dialog.dismiss();
          Pause_7.this.finish();
            /*Volver a la clase*/
          startActivity(new Intent(Pause_7.this.getApplicationContext(), Clase5Nivel1Entreno8.class));
        }
      });

        /*Continuar Rutina*/
      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  ////////////////////////////////////////////////////BOTTOM BANNER//////////
  private void setUpBottomBanner() {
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
    // The null checks keep these lifecycle hooks from failing if the banner view was not found.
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
    // Cancelling here keeps a timer from firing callbacks that would navigate or update views
    // after the activity is destroyed.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }

}
