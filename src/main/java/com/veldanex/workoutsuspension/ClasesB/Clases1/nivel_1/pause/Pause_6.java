/*
 * Runs a 60-second countdown screen for one exercise, showing its name, animated GIF from assets
 * and a draining progress bar. onCreate loads the exercise data and starts a CountDownTimer. While
 * isPaused and isCanceled are both false, each tick updates the label, the bar and timeRemaining.
 * When the timer finishes it whistles, speaks the name and opens MainActivity6. The info, help,
 * share, pause, close and back actions set isPaused, so the next tick cancels the timer. Continue
 * starts a new timer from timeRemaining. Left and right set isCanceled and open MainActivity5 or
 * MainActivity6 directly.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * State shared by the listeners and timers set up in onCreate: isPaused and isCanceled gate every
 * tick and finish, timeRemaining carries the last ticked time into a resumed timer, and
 * countDownTimer holds the timer most recently started so continue and onDestroy can cancel it.
 */
public class Pause_6 extends AppCompatActivity {

  private AdView mBottomBanner;

  /**
   * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so requests from the matching
   * device get test ads.
   */
  public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

  private GifImageView gifImageView;
  private SharedPreferences sharedPref;
  private ProgressBar progressBar;
  private TextView textView;
  /**
   * Countdown length in seconds. It also scales progress: duration*10 milliseconds make one
   * percent of the full time.
   */
  private int duration;
  /**
   * Set by the pause, info, help, share, close, back, left and right actions, and cleared only by
   * continue; the running timer sees it on its next tick and cancels itself.
   */
  private boolean isPaused;
  private CountDownTimer countDownTimer;
  /**
   * Set only by left, right and the exit dialog's leave button, each of which leaves the screen;
   * it stops ticks and blocks onFinish just like isPaused.
   */
  private boolean isCanceled;
  /**
   * Last millisUntilFinished seen by a live tick; it stays 0 until the first tick runs, and
   * continue restarts the countdown from it.
   */
  private long timeRemaining;
  /**
   * Null until onCreate creates and inits it; every initQueue call comes from a listener or timer
   * set up after that.
   */
  private TTSManager ttsManager;

  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;

  String ejercicio0Name;

  /**
   * Field defaults before onCreate fills in views and preferences.
   */
  public Pause_6() {
    // initialization
    this.ttsManager = null;
    this.isPaused = false;
    this.isCanceled = false;
    this.timeRemaining = 0;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    final ImageView botonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
    botonInfo.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        // The GIF stops and isPaused freezes the countdown on its next tick before the info dialog
        // is built.
        DialogInfoClases1Nivel1 dialog = new DialogInfoClases1Nivel1(Pause_6.this);
      }});

    ejercicio0Name = getResources().getString(R.string.trx_03);

    ejercicioName = getResources().getString(R.string.trx_04);
    // The description reads the same string resource as the name, so the detail screen receives
    // identical titulo and desc extras.
    ejercicioDesc = getResources().getString(R.string.trx_04);
    ejercicioGif = "trx_04.gif";
    ejercicioVideo = "YydaGr2-88o";

    TextView nameOutlet=(TextView)findViewById(R.id.titulo);
    // Declara los elementos con el nombre del ejercicio
    final String titulo;
    final String desc;
    final String gif;
    final String video;
    nameOutlet.setText(ejercicioName);
    // Final locals captured by the help button's listener and sent as the detail screen's extras.
    titulo=ejercicioName;
    desc=ejercicioDesc;
    gif=ejercicioGif;
    video=ejercicioVideo;

    // Inicializar GifImageView
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    // Carga gif y arranca animacion
    try {
      // The whole asset is read into a byte array; if it is missing or unreadable the IOException
      // is swallowed, no animation is set, and setup continues as usual.
      InputStream inputStream = getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException e) {
    }
    // Colorear icon "workouts showing"
    ImageView iconWorkouts = (ImageView) findViewById(R.id.ejer6);
    iconWorkouts.setImageResource(R.drawable.ic_ejercicios);
    // SRC_IN keeps only the icon's shape and paints it red, marking the ejer6 entry.
    iconWorkouts.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
    // Icon Image ejercicio
    ImageView imageAyuda = (ImageView)findViewById(R.id.image);
    imageAyuda.setImageResource(R.drawable.clases_b_01);

    //Click button image info
    final LinearLayout botonAyuda = (LinearLayout) findViewById(R.id.info);
    botonAyuda.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        // Opening the detail screen leaves this one paused underneath; on return the countdown
        // stays frozen until continue is pressed.
        Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
        intent.putExtra("titulo", titulo);
        intent.putExtra("desc", desc);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);
        startActivity(intent);
      }
    });

    // AdMob
    mBottomBanner =  (AdView)findViewById(R.id.av_bottom_banner);
    // Load ad into Banner View
    setUpBottomBanner();

    // Texto pausa
    TextView textPausa = (TextView) findViewById(R.id.textPausa);
    textPausa.setText(R.string.preparate);

    // Pref
    sharedPref= PreferenceManager.getDefaultSharedPreferences(this);

    // Loading time + Progressbar
    String durationString="60";
    // Fixed 60 seconds, so timeInMillis below is 60 * 1000 = 60000 ms.
    duration = Integer.parseInt(durationString);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Turned 180 degrees so the bar drains from the opposite side as progress falls.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);

    // TTS
    this.ttsManager = new TTSManager();
    ttsManager.init(this);

    // int product widened to long; 60 * 1000 fits easily.
    final long timeInMillis = duration * 1000;
    // Countdown Timer
    countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeInMillis, 100) {
      public void onTick(long millisUntilFinished) {
        // Ticks come every 100 ms. Example: with 42350 ms left the label shows 42350/1000 = 42 and
        // progress is 42350/600 = 70, so the bar falls from about 100 at the start to 0.
        if (!Pause_6.this.isPaused && !Pause_6.this.isCanceled) {
          textView.setText(String.valueOf(millisUntilFinished/1000));
          int progress = (int) (millisUntilFinished /(duration*10));
          progressBar.setProgress(progress);
          Pause_6.this.timeRemaining = millisUntilFinished; // Almacena el tiempo restante
        } else {
          // Pausing never stops the timer directly; the first tick after a flag is set cancels it
          // here, leaving timeRemaining at the last running tick's value.
          cancel();
        }
      }

      @Override
      public void onFinish() {
        // Guards against a flag set after the last tick; then there is no sound, no speech and no
        // navigation.
        if (isPaused || isCanceled) return;
        // Both preferences default to true, so the whistle and voice play unless they have been
        // switched off.
        if (sharedPref.getBoolean("pito",true)) {
          SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
          String ejercicioTts = ejercicioName;
          // Speaks this screen's exercise name as the countdown ends.
          ttsManager.initQueue(ejercicioTts);
        }
        progressBar.setProgress(0);
        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so going back from MainActivity6 does not reach them.
        finishAffinity();
      }
    }.start();

    //Click button close
    ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
    closeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The exit dialog's continue button only dismisses it, so the frozen countdown resumes
        // only through this screen's continue button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }});
    //Compartir
    ImageView shareAyuda = (ImageView) findViewById(R.id.buttonShare);
    shareAyuda.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        // Sharing pauses too; otherwise the countdown would keep running behind the chooser.
        isPaused = true;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
        startActivity(Intent.createChooser(shareIntent,"Share with"));
      }   });
    //Click en botón continuar
    ImageView continues = (ImageView) findViewById(R.id.continuar);
    continues.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (!isPaused) return;
        if (sharedPref.getBoolean("voz",true)) {
          String voice = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(voice);
        }
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // A new timer is built for the saved remainder. Example: paused at 42350 ms, the new timer
        // counts 42350 ms, and since the divisor stays duration*10 the bar resumes at 70 instead
        // of refilling.
        long remainingTime = Pause_6.this.timeRemaining;
        if (countDownTimer != null) {
            // Cancels the previous timer, if it is still live, before the field is pointed at the
            // new one.
            countDownTimer.cancel();
        }
        // Continue does nothing while the countdown runs, so only one timer counts down.
        countDownTimer = new CountDownTimer(remainingTime, 100) {
          // Same tick and finish logic as the first timer; a change to one must be copied to the
          // other.
          public void onTick(long millisUntilFinished) {
            if (!Pause_6.this.isPaused && !Pause_6.this.isCanceled) {
              textView.setText(String.valueOf(millisUntilFinished/1000));
              int progress = (int) (millisUntilFinished /(duration*10));
              progressBar.setProgress(progress);
              Pause_6.this.timeRemaining = millisUntilFinished; // Almacena el tiempo restante
            } else {
              cancel();
            }
          }
          @Override
          public void onFinish() {
            if (isPaused || isCanceled) return;
            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
            if (sharedPref.getBoolean("voz",true)) {
              String ejercicioTts = ejercicioName;
              ttsManager.initQueue(ejercicioTts);
            }
            progressBar.setProgress(0);
            Intent intent = new Intent(Pause_6.this,MainActivity6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();
          }
        }.start();
      }   });
    //Click en botón pausar
    ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
    pauseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        // Only the flag changes here; the timer cancels itself on its next tick.
        isPaused = true;
        if (sharedPref.getBoolean("voz",true)) {
          String textPause = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(textPause);
        }
      }
    });
    //Click en botón izquierda
    ImageView leftButton = (ImageView) findViewById(R.id.left);
    leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        isPaused=true;
        // isCanceled as well as isPaused, so a pending onFinish cannot start a second navigation
        // while the screen is left.
        isCanceled = true;
        if (sharedPref.getBoolean("voz",true)) {
          String texto0 = ejercicio0Name;
          ttsManager.initQueue(texto0);
        }
        // Going left returns to the previous exercise, so the previous exercise's name (trx_03) is
        // spoken rather than the current one.
        Intent intent = new Intent(Pause_6.this,MainActivity5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Plain finish, unlike the timer's finishAffinity, so earlier activities in the task stay
        // below the new one.
        finish();
      }   });
    //Click en botón derecha
    ImageView rightButton = (ImageView) findViewById(R.id.right);
    rightButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        isPaused=true;
        // Reaches the same MainActivity6 the countdown would open, but without the whistle; only
        // the name is spoken.
        isCanceled = true;
        if (sharedPref.getBoolean("voz",true)) {
          String texto = ejercicioName;
          ttsManager.initQueue(texto);
        }
        Intent intent = new Intent(Pause_6.this,MainActivity6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }   });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every return to the screen, so the GIF animates again even while isPaused still
    // holds the countdown frozen.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
  }

  // Override onBackPressed metod
  @Override
  public void onBackPressed() {
    // Back never leaves directly: it opens the exit dialog and freezes the countdown, and only the
    // dialog's leave button exits.
    DialogCerrarRutina dialog = new DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused=true;
  }
  // alerta personalizada salir
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelable, so tapping outside or pressing back dismisses it like the close icon does, and
      // the screen stays paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView btnCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button btnSalir=(Button) dialog.findViewById(R.id.buttonSalir);
      Button btnContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);
      //cerrar clic sobre ventana
      btnCerrar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v){
          dialog.dismiss();
        }   });
      //salir pausa
      btnSalir.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v){
          // isCanceled is set first so any pending onFinish returns early; then this screen closes
          // and Clase1ActivityNivel_1 opens.
          isCanceled = true;
          dialog.dismiss();
          finish();
          startActivity(new Intent(getApplicationContext(),Clase1ActivityNivel_1.class));
        }   });
      //continuar: cerrar ventana
      btnContinuar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v){
          dialog.dismiss();
        }   });
      dialog.show();
    }
  }
  // AdMob
  private void setUpBottomBanner () {

    // The listener attached after loadAd has empty callbacks, so ad events change nothing on this
    // screen.
    AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

    // Initiate a generic request to load it with an ad.
    mBottomBanner.loadAd(bannerRequest); // Set an AdListener on the AdView to respond to events.
    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
      }
      @Override
      public void onAdLoaded() {
      }
    });
  }
  // Resume the ad
  @Override
  public void onResume() {
    super.onResume();
    if(mBottomBanner != null) {
      // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
      // destroyed in onDestroy.
      mBottomBanner.resume();
    }
  }
  // Pause the ad
  @Override
  public void onPause() {
    super.onPause();
    if (mBottomBanner != null) {
      mBottomBanner.pause();
    }
  }
  // Destroy the ad
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancelling here keeps a live timer from running onFinish and opening MainActivity6 after
    // this activity is gone.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }
}
