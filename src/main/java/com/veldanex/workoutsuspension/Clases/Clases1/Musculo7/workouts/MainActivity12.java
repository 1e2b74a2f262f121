/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a seconds readout and a progress bar, and
 * then opens the next rest screen. The flags isPaused and isCanceled, together with timeRemaining,
 * are the state every handler shares: pausing only sets a flag, the running timer cancels itself
 * on its next tick, and resuming builds a fresh timer from the saved milliseconds. Finishing or
 * pressing next opens Pause_13, pressing previous opens Pause_12, and each of these finishes this
 * activity. Spoken cues and a whistle depend on the "voz" and "pito" preferences, and a bottom
 * banner and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
   private GifImageView gifImageView;
   private SharedPreferences sharedPref;
   private ProgressBar progressBar;
   private TextView textView;
   private TTSManager ttsManager = null;
   /**
    * Set by every button that leaves or interrupts the exercise; both timer callbacks read it, and
    * continuing clears it.
    */
   private boolean isPaused = false;
   private CountDownTimer countDownTimer;
   /**
    * Set only when the screen is being left for good, so a late onFinish cannot start a second
    * navigation.
    */
   private boolean isCanceled = false;
   String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
   private int duration;
   /**
    * Last millisecond value seen by a running tick; it stays 0 until the first tick arrives, and
    * resuming restarts the countdown from it.
    */
   private long timeRemaining = 0;
   private InterstitialAd mInterstitialAd;
   private AdView mBottomBanner;
   /**
    * Every ad request built in this class registers this value as a test device.
    */
   public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       setContentView(R.layout.activity_clase_ejercicio);

       // The exercise data is fixed in code; ejercicioNext is the name announced when moving on to
       // the following exercise.
       ejercicioName = getResources().getString(R.string.z40);
       ejercicioDesc = getResources().getString(R.string.Desc_z40);
       ejercicioGif = "z40.gif";
       ejercicioVideo = "Mg-fZKe2OuA";
       ejercicioNext = getResources().getString(R.string.z91);

       ImageView imageView = findViewById(R.id.image);
       imageView.setImageResource(R.drawable.clases_01);

       TextView tituloView = findViewById(R.id.titulo);
       tituloView.setText(ejercicioName);

      //CÓDIGO PARA MOSTRAR EL GIF CON LA BREVE EXPLICACIÓN DEL EJERCICIOS SI CLOSE
      gifImageView = findViewById(R.id.gifImageView);
      try {
          InputStream inputStream = getAssets().open(ejercicioGif);
          byte[] bytes = IOUtils.toByteArray(inputStream);
          gifImageView.setBytes(bytes);
          gifImageView.startAnimation();

      } catch (IOException e) {
      }

      // Definir las variables final localmente
      final String titulo = ejercicioName;
      final String desc = ejercicioDesc;
      final String gif = ejercicioGif;
      final String video = ejercicioVideo;

       ImageView ejer1 = findViewById(R.id.ejer12);
       ejer1.setImageResource(R.drawable.ic_tool_8);

      LinearLayout button = findViewById(R.id.info);
      button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              gifImageView.stopAnimation();
              // Opening the detail screen pauses the countdown, and nothing here resumes it on
              // return; the user has to press continue.
              isPaused = true;

              final Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
              intent.putExtra("titulo", titulo);
              intent.putExtra("desc", desc);
              intent.putExtra("gif", gif);
              intent.putExtra("video", video);
              startActivity(intent);
          }
      });


       // The "voz" and "pito" preferences read from here both default to true when unset.
       sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
       String duracionString = "40";
       // Duration in seconds drives both the total time and the progress scale: millis / (duration
       // * 10) at full time gives 40000 / 400 = 100, so the bar always starts at 100 whatever the
       // duration.
       duration = Integer.parseInt(duracionString);

       //CÓDIGO PARA ABRIR LA VENTANA INFORMACIÓN DE CLASES
       ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
       buttonInfoClases.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               gifImageView.stopAnimation();
               isPaused = true;
               new DialogInfoClasesM7NoEquip(MainActivity12.this);
           }
       });


       //SONIDO
       ttsManager = new TTSManager();
       ttsManager.init(this);

       // CÓDIGO PARA INICIAR LA BARRA DE PROGRESO
       progressBar = findViewById(R.id.progressBar);
       // Rotated by 180 degrees, the bar is drawn flipped, so it drains from the opposite end.
       progressBar.setRotation(180);
       textView = findViewById(R.id.timer);

       // 40 seconds becomes 40000 ms; ticks arrive every 100 ms.
       long durationInMillis = duration * 1000;
       // Crear y configurar un nuevo CountDownTimer
       countDownTimer = new CountDownTimer(durationInMillis, 100) {
           @Override
           public void onTick(long millisUntilFinished) {
               // Pausing never calls cancel directly; the first tick after the flag is set stops
               // this timer, so up to one 100 ms tick of time can still be recorded.
               if (!isPaused && !isCanceled) {
                   // Integer division rounds down, so 39950 ms shows as 39.
                   textView.setText(String.valueOf(millisUntilFinished / 1000));
                   // Example: 20000 ms left gives 20000 / 400 = 50, half the bar.
                   int progress = (int) (millisUntilFinished / (duration * 10));
                   progressBar.setProgress(progress);
                   timeRemaining = millisUntilFinished; // Guardar el tiempo restante
               } else {
                   // Si la cuenta regresiva está pausada o cancelada, cancela el temporizador
                   cancel();
               }
           }

           @Override
           public void onFinish() {
               // Guards against a finish that arrives after pause or cancel was pressed, so the
               // screen does not advance on its own.
               if (isPaused || isCanceled) return;
               onCountdownFinish();
           }
       }.start();


       //BOTÓN CONTINUAR TIMER
       ImageView buttonContinuar = findViewById(R.id.continuar);
       buttonContinuar.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Continue only acts after a pause, so a second tap cannot start a parallel timer.
               if (!isPaused) return;
               gifImageView.startAnimation();
               isPaused = false;
               isCanceled = false;

               // The local copy shadows the field; the new timer's ticks write back to the field
               // through MainActivity12.this.
               long timeRemaining = MainActivity12.this.timeRemaining;
               if (countDownTimer != null) {
                   // The old timer is cancelled so that only one timer updates the text and the
                   // bar.
                   countDownTimer.cancel();
               }
               countDownTimer = new CountDownTimer(timeRemaining, 100) {
                   @Override
                   public void onTick(long millisUntilFinished) {
                       if (!isPaused && !isCanceled) {
                           textView.setText(String.valueOf(millisUntilFinished / 1000));
                           int progress = (int) (millisUntilFinished / (duration * 10));
                           progressBar.setProgress(progress);
                           MainActivity12.this.timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                       } else {
                           // Si la cuenta regresiva está pausada o cancelada, cancela el temporizador
                           cancel();
                       }
                   }

                   @Override
                   public void onFinish() {
                       if (isPaused || isCanceled) return;
                       onCountdownFinish();
                   }
               }.start();

               // The resume cue is spoken only when voice is enabled.
               if (sharedPref.getBoolean("voz", true)) {
                   String text = getResources().getString(R.string.sn_weiter);
                   ttsManager.initQueue(text);
               }

           }
       });

       //BOTÓN PAUSE TIMER
       ImageView buttonPausa = findViewById(R.id.pausa);
       buttonPausa.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               //  CÓDIGO PARA PAUSAR EL CONTADOR
               gifImageView.stopAnimation();
               if (sharedPref.getBoolean("voz", true)) {

                   String text = getResources().getString(R.string.sn_pause);

                   ttsManager.initQueue(text);
               }
               // The flag is set after the voice cue; the running timer stops on its next tick.
               isPaused = true;
           }
       });

       //BOTÓN PREVIO REPS
       ImageView buttonPrevioReps = findViewById(R.id.left);
       buttonPrevioReps.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               //  CÓDIGO PARA DETENER EL CONTADOR Y ABRIR LA VENTANA PAUSAR
               isPaused = true;
               // Both flags are set so that the old timer neither ticks on nor fires onFinish
               // after this screen is left.
               isCanceled = true;

               if (sharedPref.getBoolean("voz", true)) {

                   String text = getResources().getString(R.string.pausa);

                   // The prompt and the current exercise name are joined with no separator, so any
                   // spacing has to come from the string resource.
                   ttsManager.initQueue(text + ejercicioName);
               }

               // CÓDIGO PARA INICIAR LA SIGUIENTE ACTIVITY
               Intent intent = new Intent(MainActivity12.this, Pause_12.class);
               startActivity(intent);
               // Passing 0 for both animations swaps screens without a transition, and finish
               // keeps this screen off the back stack.
               overridePendingTransition(0, 0);
               finish();
           }
       });

       //BOTÓN SIGUIENTE REPS
       ImageView buttonSiguienteReps = findViewById(R.id.right);
       buttonSiguienteReps.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               //  CÓDIGO PARA DETENER EL CONTADOR Y ABRIR LA VENTANA PAUSAR
               isPaused = true;
               isCanceled = true;

               if (sharedPref.getBoolean("voz", true)) {

                   String text = getResources().getString(R.string.pausa);

                   // Unlike the previous button, this announces the following exercise, not the
                   // current one.
                   ttsManager.initQueue(text + ejercicioNext);
               }
               // CÓDIGO PARA INICIAR LA SIGUIENTE ACTIVITY
               Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
               finish();

           }
       });

       //BOTÓN CLOSE
       ImageView buttonClose = findViewById(R.id.buttonClose);
       buttonClose.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               //  CÓDIGO PARA ABRIR EL DIÁLOGO DE CERRAR Y PAUSAR EL CONTADOR
               new DialogCerrarRutina(MainActivity12.this);
               gifImageView.stopAnimation();
               isPaused = true;
           }
       });


       //BOTÓN SHARE
       ImageView buttonShare = findViewById(R.id.buttonShare);
       buttonShare.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               gifImageView.stopAnimation();
               // Sharing pauses the exercise like every other button that leaves the screen.
               isPaused = true;
               Intent sendIntent = new Intent();
               sendIntent.setAction(Intent.ACTION_SEND);
               sendIntent.setType("text/plain");
               sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
               startActivity(Intent.createChooser(sendIntent, "Share with"));
           }
       });

       // InterstitialAd AddMob
       mInterstitialAd = new InterstitialAd(getApplicationContext());
       mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
       mInterstitialAd.isLoaded();

       //AD Interstitial
       mInterstitialAd.setAdListener(new AdListener() {
           @Override
           public void onAdClosed() {
               // A new ad is loaded after each close, so a later show has content to display.
               requestNewInterstitial();
           }
       });
       // The first load starts here; the ad is shown only from the exit dialog.
       requestNewInterstitial();

       //AD Bottom
       mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
       // The banner view must be found before setUpBottomBanner, which calls loadAd on it.
       setUpBottomBanner();

   }

   @Override
   protected void onStart() {
       super.onStart();
       // The GIF restarts whenever the screen becomes visible again, but the countdown keeps its
       // own paused state.
       gifImageView.startAnimation();
   }

   @Override
   protected void onStop() {
       super.onStop();
       gifImageView.stopAnimation();
   }

   @Override
   public void onBackPressed() {
       // Back does not leave directly; it opens the same exit dialog as the close button and
       // pauses the countdown.
       new DialogCerrarRutina(MainActivity12.this);
       gifImageView.stopAnimation();
       isPaused = true;
   }



    /**
     * Both the first timer and every resumed timer call this when they run out, so the
     * end-of-exercise steps are shared.
     */
    private void onCountdownFinish(){
        // Resets the bar, since the last tick before finishing can leave it slightly above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is true or unset.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }

        // CÓDIGO PARA INICIAR LA SIGUIENTE ACTIVITY
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog; the object itself is not kept, and its buttons
     * act on the enclosing activity.
     */
    private class DialogCerrarRutina {

       private DialogCerrarRutina(Context context) {
           final Dialog dialog = new Dialog(context);
           dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
           // Being cancelable, the dialog can also be closed with back or an outside tap, which
           // leaves the countdown paused.
           dialog.setCancelable(true);
           // A transparent window background lets the shape of the dialog layout show through.
           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
           dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

           final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
           final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
           final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

           buttonCerrar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The close icon only dismisses; the exercise stays paused until continue is
                   // pressed on the main screen.
                   dialog.dismiss();
               }
           });

           buttonSalir.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                   // The interstitial is shown after the class screen is started, so it appears
                   // over that screen.
                   mInterstitialAd.show();
                   // Cancelling stops any running timer on its next tick, so the countdown cannot
                   // push Pause_13 over the class screen that was just started.
                   isCanceled = true;
                   dialog.dismiss();
                   finish();
               }

           });

           buttonContinuar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The dialog's continue button only dismisses it; the timer still needs the
                   // main continue button.
                   dialog.dismiss();
               }
           });

           dialog.show();
       }
   }

   private void setUpBottomBanner() {
       // Each banner request marks DEVICE_ID as a test device, like the interstitial requests.
       final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
       mBottomBanner.loadAd(adRequest);
       mBottomBanner.setAdListener(new AdListener() {
           @Override
           public void onAdLoaded() {
           }

           @Override
           public void onAdClosed() {
           }

       });}

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
            // destroyed in onDestroy.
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
        if (countDownTimer != null) {
            // Cancelling here stops ticks from a timer that is still running after the activity is
            // destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Shared by the first load and the reload after each close of the interstitial.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
