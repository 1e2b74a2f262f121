/*
 * Runs one timed exercise of a routine. onCreate fills the screen with the exercise's name, its
 * animated GIF from assets and its tool image, wires the buttons, loads ads and starts a 40-second
 * countdown. The isPaused and isCanceled flags are shared by every button and both timer
 * callbacks. Pausing only sets a flag: the next tick then cancels the timer, and timeRemaining
 * keeps the last value shown so the continue button can start a fresh timer from there. When the
 * countdown ends, or the user taps next or previous, the activity speaks a cue if enabled, opens
 * Pause_6 or Pause_5 and finishes itself.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases16.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

  /**
   * Added to every AdRequest built here, for both the banner and the interstitial, so this device
   * is registered as a test device.
   */
  public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  /**
   * Exercise data is set once in onCreate. ejercicioNext is used only in the spoken cue when
   * moving on to the following screen.
   */
  String ejercicioNext;
  private TTSManager ttsManager = null;
  private AdView mBottomBanner;
  private ProgressBar progressBar;
  private TextView textView;
  /**
   * Set by every button that interrupts or leaves the exercise and cleared only by the continue
   * button. The timer callbacks read it to stop themselves.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Set by next, previous and the dialog's exit. Like isPaused it stops ticks, and it also keeps
   * onFinish from navigating once this screen has been abandoned.
   */
  private boolean isCanceled = false;
  /**
   * Milliseconds left at the last active tick. The continue button builds its new timer from this
   * value.
   */
  private long timeRemaining = 0;
  /**
   * Exercise length in seconds. It is also the divisor that maps remaining milliseconds onto a
   * 0–100 progress value.
   */
  private int duration;
  private SharedPreferences sharedPref;
  private GifImageView gifImageView;
  ImageView ejer8;
  ImageView ejer9;
  ImageView ejer10;
  ImageView ejer11;
  ImageView ejer12;
  ImageView ejer13;
  ImageView ejer14;
  ImageView ejer15;
  private InterstitialAd mInterstitialAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);


    //************** ESTABLEZO LO DATOS DEL EJERCICIO *******************//
    ejercicioName = getResources().getString(R.string.z63);
    ejercicioDesc = getResources().getString(R.string.Desc_z63);
    ejercicioGif = "z63.gif";
    ejercicioVideo = "W-whbDygCLM";

    // Name of the following exercise, spoken when the countdown ends or next is tapped.
    ejercicioNext = getResources().getString(R.string.z56);

    //**************** DEFINICION herramientas ********************//

    ejer11 = (ImageView) findViewById(R.id.ejer11);
    ejer12 = (ImageView) findViewById(R.id.ejer12);
    ejer13 = (ImageView) findViewById(R.id.ejer13);
    ejer14 = (ImageView) findViewById(R.id.ejer14);
    ejer15 = (ImageView) findViewById(R.id.ejer15);
    // These tool slots are hidden for this exercise; the tool icon that is shown is set on ejer5
    // below.
    ejer11.setVisibility(View.GONE);
    ejer12.setVisibility(View.GONE);
    ejer13.setVisibility(View.GONE);
    ejer14.setVisibility(View.GONE);
    ejer15.setVisibility(View.GONE);

    //**************** RELLENO DE DATOS ****************//

    ImageView rutina = (ImageView) findViewById(R.id.image);
    rutina.setImageResource(R.drawable.clases_16);

    TextView exerciseTitle = (TextView) findViewById(R.id.titulo);
    exerciseTitle.setText(ejercicioName);

    // Gif
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    // The GIF is read fully into memory from the app's assets and handed to the view as bytes. If
    // opening or reading fails, the exception is swallowed and the view shows no animation.
    try {
      InputStream inputStream =  getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {

    }

    // These are final copies so the anonymous click listener can capture them as extras for the
    // detail screen.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v = ejercicioVideo;

    // HERRAMIENTA

    ImageView ejer = (ImageView) findViewById(R.id.ejer5);
    ejer.setImageResource(R.drawable.ic_tool_8);

    //************* BOTON INFORMACION ************************//

    LinearLayout botonInfo = (LinearLayout) findViewById(R.id.info);

    botonInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        // Pausing before leaving lets the next tick cancel the countdown, so time does not run out
        // while the detail screen is open. It resumes only through the continue button.
        isPaused = true;

        Intent detailActivityClases = new Intent(MainActivity5.this, DetailActivityClases.class);
        detailActivityClases.putExtra("titulo", titu);
        detailActivityClases.putExtra("desc", des);
        detailActivityClases.putExtra("gif", g);
        detailActivityClases.putExtra("video", v);

        MainActivity5.this.startActivity(detailActivityClases);
      }
    });

    //***************** FUNCIÓN QUE ENVIA DATOS AL CONTADOR *****************//

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // A fixed 40 is parsed, so each run lasts 40 seconds, which is 40000 ms.
    duration = Integer.parseInt("40");

    ImageView botonInfock = (ImageView) findViewById(R.id.buttonInfoClases);

    botonInfock.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;

        // The dialog shows itself from its constructor, so no reference is kept.
        new DialogInfoClases16NoEquip(MainActivity5.this);
      }
    });

    //************ PUBLICIDAD BANNER ABAJO *********************//

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    // The banner view must be looked up first, because setUpBottomBanner loads into mBottomBanner.
    setUpBottomBanner();

    //****************** OTROS BOTONES *******************************//
    // CONTINUAR EJERCICIO

    ImageView continueButton = (ImageView) findViewById(R.id.continuar);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Taps are ignored unless the exercise is paused, so repeated taps cannot start a second
        // timer next to a running one.
        if (!isPaused) return;
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        long millisInFuture = timeRemaining;
        // Cancels any earlier timer before the reference is replaced, so only one timer updates
        // the views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms, starting from timeRemaining. For example, resuming at 25000 ms shows
        // 25 and a progress of 25000 / (40 * 10) = 62.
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
        // The "voz" preference defaults to true, so spoken cues are on until the user turns them
        // off.
        boolean speechOutputEnabled = sharedPref.getBoolean("voz", true);
        if (speechOutputEnabled) {
          String weiter = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(weiter);
        }

      }
    });

    // PAUSE EN EJERCICIO

    ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
    pauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pause stops only the GIF and sets the flag. The countdown is cancelled by its next tick,
        // which sees isPaused, and timeRemaining keeps the last value shown.
        gifImageView.stopAnimation();

        boolean speechOutputEnabled = sharedPref.getBoolean("voz", true);
        if (speechOutputEnabled) {
          String pause1 = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(pause1);
        }
        isPaused = true;
      }
    });

    // EJERCICIO ANTERIOR

    ImageView left = (ImageView) findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Setting both flags stops the running timer and keeps its onFinish from also navigating
        // after this screen is replaced.
        isPaused = true;
        isCanceled = true;

        boolean speechOutputEnabled = sharedPref.getBoolean("voz", true);
        if (speechOutputEnabled) {

          String text = getResources().getString(R.string.pausa);
          String anterior = ejercicioName;
          // The spoken text is the pause string followed directly by this exercise's name.
          ttsManager.initQueue(text + anterior);
        }

        // Previous goes to Pause_5 and next goes to Pause_6. overridePendingTransition(0, 0)
        // removes the switch animation, and finish() drops this screen from the back stack.
        Intent pausa_5 = new Intent(MainActivity5.this, Pause_5.class);
        MainActivity5.this.startActivity(pausa_5);
        MainActivity5.this.overridePendingTransition(0, 0);
        MainActivity5.this.finish();
      }
    });

    // EJERCICIO SIGUIENTE

    ImageView tapnext = (ImageView) findViewById(R.id.right);
    tapnext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isPaused = true;
        isCanceled = true;

        boolean speechOutputEnabled = sharedPref.getBoolean("voz", true);
        if (speechOutputEnabled) {

          String text = getResources().getString(R.string.pausa);
          String siguiente = ejercicioNext;
          ttsManager.initQueue(text + siguiente);
        }

        Intent pausa_6 = new Intent(MainActivity5.this, Pause_6.class);
        MainActivity5.this.startActivity(pausa_6);
        MainActivity5.this.overridePendingTransition(0, 0);
        MainActivity5.this.finish();

      }
    });

    // CERRAR RUTINA

    ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only pauses here. The dialog's continue button just closes it, so the user resumes the
        // timer with the continue button.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    // COMPARTIR

    ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        // Sharing pauses the exercise, so the countdown does not keep running while the chooser is
        // open.
        isPaused = true;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
        MainActivity5.this.startActivity(Intent.createChooser(share, "Share with"));
      }
    });

    // BARRA DE PROGRESO

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Rotated 180 degrees, so the bar shrinks toward the opposite side as progress falls from 100
    // to 0.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);

    //********** CARGO LA VOZ PARA DECIR LOS TIEMPOS **************

    ttsManager = new TTSManager();

    // The speech engine is created before the first timer starts, so the click handlers and
    // onCountdownFinish can queue speech once onCreate has finished.
    ttsManager.init(this);

    //************ CONTADOR PARA COMENZAR EL EJERCICIO*************************//

    long millisInFuture = duration * 1000;
    // Initial countdown of 40 × 1000 = 40000 ms. At 40000 ms the text shows 40 and progress is
    // 40000 / 400 = 100. At 10500 ms it shows 10 and progress 26.
    countDownTimer = new CountDownTimer(millisInFuture, 100) {
      @Override
      public void onTick(long millisUntilFinished) {
        // A tick that arrives after a pause or cancel cancels the timer instead of updating it, so
        // the text and bar freeze at the last active values.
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
        // A paused or cancelled timer must not play the whistle or navigate, even if it still
        // reaches its end.
        if (isPaused || isCanceled) return;
        onCountdownFinish();
      }
    }.start();

    // PUBLICIDAD INTERSTICIAL

    mInterstitialAd = new InterstitialAd(getApplicationContext());

    mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

    mInterstitialAd.isLoaded();
    // A new interstitial is requested each time one is closed, so the next show has a fresh ad.
    // The first request is made right after the listener is set.
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        requestNewInterstitial();
      }
    });
    requestNewInterstitial();
  }
  //******************** OTRAS ACCIONES *******************************//

  // COMENZAR GIF

  @Override
  protected void onStart() {
    super.onStart();

    // Restarts the GIF whenever the screen becomes visible again, such as after returning from the
    // detail screen. The countdown stays paused.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();

    gifImageView.stopAnimation();
  }

  // QUE HACE EL BACK BUTTON

  @Override
  public void onBackPressed() {
    // Back opens the exit dialog instead of leaving, and pauses the exercise the same way the
    // close button does.
    new DialogCerrarRutina(MainActivity5.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  // HACER SONAR EL TIMBRE AL TERMINAR Y PASAR A SIGUIENTE VENTANA

  private void onCountdownFinish() {
    // Clears the bar and plays the whistle if "pito" is on (it defaults to true). It then speaks
    // the next exercise if "voz" is on and moves to Pause_6, just like the next button.
    progressBar.setProgress(0);
    boolean whistleOutputEnabled = sharedPref.getBoolean("pito", true);
    if (whistleOutputEnabled) {
      SoundPool.playWhistle(getApplicationContext());
    }

    boolean speechOutputEnabled = sharedPref.getBoolean("voz", true);
    if (speechOutputEnabled) {

      String text = getResources().getString(R.string.pausa);
      String siguiente = ejercicioNext;
      ttsManager.initQueue(text + siguiente);
    }

    Intent pausa_6 = new Intent(MainActivity5.this, Pause_6.class);
    MainActivity5.this.startActivity(pausa_6);
    MainActivity5.this.overridePendingTransition(0, 0);
    MainActivity5.this.finish();
  }

  //**********CODIGO PARA CARGAR LAS PUBLICIDADES *****************//
  // CARGO LA PUBLICIDAD BANNER DE ABAJO AL INICIO

  private void setUpBottomBanner() {

    // The banner is loaded once, from onCreate. Its listener callbacks do nothing.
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

  //********** CICLO DE VIDA DE LA PUBLICIDAD ABAJO ***********//

  @Override
  public void onResume() {
    super.onResume();
    // The null checks guard the lifecycle calls in case onCreate stopped before the banner was
    // found.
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
    // Cancelling here stops pending ticks from touching the views of a destroyed activity.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }
  //******* CREO LA PUBLICIDAD INTERSTICIAL EN LA ACTIVITY ACTUAL ************//

  private void requestNewInterstitial() {
    // Built the same way as the banner request, with the same test device.
    AdRequest adRequest = new AdRequest.Builder()


        .addTestDevice(DEVICE_ID)
        .build();
    mInterstitialAd.loadAd(adRequest);
  }

//****************** DIALOGO PARA SALIR DE LA RUTINA ****************************//

  private class DialogCerrarRutina {

    /**
     * Builds and shows the confirm-exit dialog inside its constructor, so callers only need to
     * construct it.
     */
    private DialogCerrarRutina(Context context) {

      final Dialog dialog;
      dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Because the dialog is cancelable, back or a tap outside dismisses it and leaves the
      // exercise paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


      //**************** INICIO DE PROGRAMACION DE WIDGET *********************

      ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button buttonDejarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

      // BOTON DE CERRAR

      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      // BOTON DE SALIR DE LA RUTINA

      buttonDejarRutina.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // envio a la pantalla de la clase

          MainActivity5.this.startActivity(new Intent(MainActivity5.this.getApplicationContext(),
              Clase16Activity.class));

          // Exit reopens the routine screen, shows the interstitial and marks the timer cancelled
          // before finishing, so a late onFinish cannot open a pause screen.
          mInterstitialAd.show();
          isCanceled = true;
          dialog.dismiss();
          finish();
        }
      });

      // BOTON DE CONTINUAR

      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Continuing only closes the dialog. The timer stays paused until the continue button on
          // the exercise screen is tapped.
          dialog.dismiss();
        }
      });

      dialog.show();

    }

  }

}
