/*
 * Shows a 40-second rest countdown before exercise z79, then opens MainActivity15 and calls
 * finishAffinity. onCreate loads the exercise texts and GIF, sets up every button, and starts the
 * first CountDownTimer. The handlers never touch that timer directly. They set the shared isPaused
 * and isCanceled flags, and each tick checks those flags before it updates the label and progress
 * bar, or else cancels itself. onTick keeps timeRemaining current, so Continue only has to build a
 * new timer from that value. The left and right buttons jump to MainActivity14 or MainActivity15,
 * and the back key and close button ask first through DialogCerrarRutina.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

  //Pin Device ID aquí

  public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


  private GifImageView gifImageView;
  private AdView mBottomBanner;

  private ProgressBar progressBar;
  private TextView textView;
  /**
   * ejercicio0Name is spoken by the left button. ejercicioName is spoken when the countdown ends
   * or the right button is pressed. The desc, gif and video fields feed the detail screen.
   */
  String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

  /**
   * When true, ticks stop updating and cancel the timer, and onFinish returns early. Pause, info,
   * detail, share, close and back set it, and only Continue clears it.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Set when the user leaves through left, right or the exit dialog's Salir button. It has the
   * same stopping effect as isPaused and is also cleared by Continue.
   */
  private boolean isCanceled = false;

  /**
   * The last millisUntilFinished seen by a live tick, which Continue restarts from. It stays 0
   * until the first tick has run.
   */
  private long timeRemaining = 0;

  private TTSManager ttsManager = null;
  private SharedPreferences sharedPref;
  /**
   * The rest length in seconds. Besides setting the timer length, it scales the progress
   * percentage in both onTick methods.
   */
  private int duration;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();//stop the gif while the info dialog is shown
        isPaused = true;
        new DialogInfoClases5Nivel1Entreno14(Pause_15.this);
      }
    });

    //Inicializamos los String de los ejercicios
    ejercicio0Name = getResources().getString(R.string.z33);//ejercicio anterior
    ejercicioName = getResources().getString(R.string.z79);//ejercicio actual
    ejercicioDesc = getResources().getString(R.string.Desc_z79);//descripción del ejercicio
    ejercicioGif = "z79.gif";//gif del ejercicio actual
    ejercicioVideo ="p4_2zLcvmLY";//vídeo del ejercicio actual

    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);
    // If the asset cannot be opened or read, the exception is swallowed and no bytes are set on
    // the GIF view. The countdown below still starts.
    try {
      InputStream inputStream = getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {

    }


    ImageView ejer15 = findViewById(R.id.ejer15);
    ejer15.setImageResource(R.drawable.ic_ejercicios);
    // SRC_IN keeps the icon's shape and paints it fully in colorRojo, which marks this view among
    // the exercise icons.
    ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ImageView image = findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_05);




    // Boton de información del ejercicio para ir a la activity detail
    final String titulo2 = ejercicioName;
    final String desc = ejercicioDesc;//descripción
    final String gif = ejercicioGif;//gif del ejercicio
    final String video = ejercicioVideo;//vídeo del ejercicio
    // The detail screen gets the exercise under the keys titulo, desc, gif and video. Setting
    // isPaused stops the countdown while the user is away, and Continue is needed to resume it.
    LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {


        gifImageView.stopAnimation();//Paramos el GIF para ir a la siguiente activity
        isPaused = true;

        Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);

        // Construimos el mensaje a mostrar
        intent.putExtra("titulo", titulo2);
        intent.putExtra("desc", desc);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);


        // Iniciamos la nueva actividad
        startActivity(intent);




      }
    });


    mBottomBanner = findViewById(R.id.av_bottom_banner);
    // mBottomBanner must be assigned before this call, since setUpBottomBanner loads the ad into
    // it.
    setUpBottomBanner();


    TextView textPausa = findViewById(R.id.textPausa);
    textPausa.setText(R.string.preparate);


    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    //Duración del ejercicio

    //El tiempo esta puesto en segundos

    duration = Integer.parseInt("40");
    progressBar = findViewById(R.id.progressBar);
    // The bar is turned half a circle, which reverses the side from which it drains as progress
    // falls.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);

    ttsManager = new TTSManager();
    ttsManager.init(this);

    // 40 seconds becomes 40000 ms, and the timer reports every 100 ms.
    long milliseconds = (duration * 1000);
    countDownTimer = new CountDownTimer(milliseconds, 100) {
      public void onTick(long millisUntilFinished) {

        if (!isPaused && !isCanceled) {
          // Integer division truncates, so 39999 ms shows as 39 and the label reads 0 during the
          // last second.
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // The divisor is duration*10 = 400, so the value is the percentage of the full rest
          // left. For example, 40000 gives 100, 20000 gives 50, and 399 gives 0.
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          //save time
          timeRemaining = millisUntilFinished;
        } else {
          // A paused or canceled timer stops itself here. Resuming never restarts it but replaces
          // it with a new one.
          cancel();
        }

      }

      public void onFinish() {
          // Stops a timer that runs out while paused or canceled from playing sounds or moving on
          // to the next exercise.
          if (isPaused || isCanceled) return;

        // Both settings default to true, so the whistle and the spoken exercise name play unless
        // the user turned them off.
        if (sharedPref.getBoolean("pito", true)) {
          SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
          String text = ejercicioName;
          ttsManager.initQueue(text);
        }

        progressBar.setProgress(0);

        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // finishAffinity closes this activity and the ones below it in the task with the same
        // affinity, so back from MainActivity15 does not return to this rest screen.
        finishAffinity();

      }
    }.start();




    ImageView buttonClose = findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog is created and shown before the flag is set. Both run on the UI thread, so
        // the timer still stops at its next tick.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();//deten el gif al abrir el cuadro de dialogo
        isPaused = true;
      }
    });



    final ImageView buttonShare = findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();//stop the gif before going to next activity
        isPaused = true;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // PON AQUI EL ENLACE DE TU APP
        String mensaje = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
        shareIntent.putExtra(Intent.EXTRA_TEXT, mensaje);

        // The text shared is a fixed store link, and the countdown stays paused after the chooser
        // closes.
        startActivity(Intent.createChooser(shareIntent, "Share with"));

      }
    });


    ImageView continuar = findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Continue only acts while paused, so tapping it during a running countdown cannot start a
        // second timer.
        if (!isPaused) return;

        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(text);
        }

        gifImageView.startAnimation();

        isPaused = false;
        isCanceled = false;

        // The new timer starts from the last saved remaining time. Progress still divides by the
        // full duration, so a pause at 25000 ms resumes the bar at 62.
        long milliseconds = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Continue does nothing while the countdown runs, so only one timer counts down.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

          public void onTick(long millisUntilFinished) {

            if (!isPaused && !isCanceled) {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              //save time
              timeRemaining = millisUntilFinished;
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

            Intent intent = new Intent(Pause_15.this, MainActivity15.class);
            startActivity(intent);
            overridePendingTransition(0, 0);

            finishAffinity();

          }
        }.start();
      }
    });


    // Only the flag changes here. The running timer cancels itself within 100 ms and leaves
    // timeRemaining at its last value for Continue.
    ImageView pausa = findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();//stop the gif while paused
        isPaused = true;

        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(text);
        }


      }
    });



    ImageView left = findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Setting both flags makes the current timer cancel itself rather than reach onFinish
        // after this screen has been replaced.
        isPaused = true;
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
          String textLeft = ejercicio0Name;
          ttsManager.initQueue(textLeft);
        }

        Intent intent = new Intent(Pause_15.this, MainActivity14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Unlike the timer's onFinish, this uses finish(), so only this activity is closed.
        finish();

      }
    });


    ImageView right = findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        isPaused = true;
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {
          String textRight = ejercicioName;
          ttsManager.initQueue(textRight);
        }

        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

      }
    });


  }


  @Override
  protected void onStart() {
    super.onStart();
    // Pairs with onStop so the GIF only animates while the activity is visible.
    gifImageView.startAnimation();
  }

  @Override
  protected void onStop() {
    super.onStop();
    gifImageView.stopAnimation();
  }


  /**
   * A confirmation dialog for leaving the routine. The caller sets isPaused after creating it, and
   * dismissing it through cerrar, continuar or the back key leaves the countdown paused until
   * Continue is pressed.
   */
  private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {

      final Dialog cuadro = new Dialog(context);
      cuadro.requestWindowFeature(Window.FEATURE_NO_TITLE);
      cuadro.setCancelable(true);
      cuadro.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      cuadro.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView buttonCerrar = cuadro.findViewById(R.id.buttonCerrar);
      Button buttonSalir = cuadro.findViewById(R.id.buttonSalir);
      Button buttonContinuar = cuadro.findViewById(R.id.buttonContinuar);

      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          cuadro.dismiss();
        }
      });

      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // isCanceled keeps the already-paused timer from ever finishing into MainActivity15
          // while this activity is being closed.
          isCanceled = true;

          cuadro.dismiss();
          Pause_15.this.finish();
          Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno14.class);
          startActivity(intent);


        }
      });

      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          cuadro.dismiss();
        }
      });

      cuadro.show();

    }
  }

  @Override
  public void onBackPressed() {

    new Pause_15.DialogCerrarRutina(Pause_15.this);

    gifImageView.stopAnimation();
    isPaused = true;
  }

  // BOTTOM BANNER ADS.
  private void setUpBottomBanner() {

    // addTestDevice marks requests from the device with this ID as test requests.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
            .build();
      mBottomBanner.loadAd(adRequest);
      // Both listener callbacks are empty, so load and close events are received but ignored.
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
    // The banner follows the activity's lifecycle: it resumes here, pauses in onPause and is
    // destroyed in onDestroy.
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
    // Cancels whichever timer is current, whether the first one or the last one Continue created,
    // so its onFinish cannot start MainActivity15 after this activity is destroyed.
    if (countDownTimer != null) {
        countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }

}
