/*
 * Runs one timed exercise screen: a looping GIF from the app's assets, a 35-second countdown shown
 * as whole seconds and a progress bar, and spoken and whistle cues that follow saved preferences.
 * Control runs through the shared fields isPaused, isCanceled and timeRemaining. Buttons that stop
 * the exercise set the flags, the running CountDownTimer reads them on its next tick and cancels
 * itself, and Continue builds a new timer from timeRemaining. The screen closes through the left
 * arrow to Pause_15, or through the exit dialog to Clase6Nivel2Entreno19, which also shows an
 * interstitial ad. A bottom banner follows the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.Clase6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.DialogInfoClases6Nivel2Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

 public class MainActivity15 extends AppCompatActivity {
     private TTSManager ttsManager = null;
     private int duration;
     private ProgressBar progressBar;
     private TextView textView;
     private GifImageView gifImageView;
     String ejercicioName;
     String ejercicioDesc;
     String ejercicioGif;
     String ejercicioVideo;
     /**
      * Set to true by every control that stops the exercise: info, pause, share, close, back and
      * the left arrow. Only Continue clears it. The running timer reads it on each tick instead of
      * being cancelled by those controls.
      */
     private boolean isPaused = false;
     private CountDownTimer countDownTimer;
     /**
      * Set by the left arrow and by the dialog's exit button, both of which then finish the
      * activity. Continue clears it again.
      */
     private boolean isCanceled = false;
     /**
      * Milliseconds left as of the last running tick, which Continue uses as the new timer length.
      * It stays 0 until the first tick and is reset to 0 at the end, and Continue does nothing
      * while it is 0.
      */
     private long timeRemaining = 0;
     private SharedPreferences sharedPref;
 private InterstitialAd mInterstitialAd;
     private AdView mBottomBanner;
     public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         setContentView(R.layout.activity_clase_ejercicio);
         ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
         infoClases.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                 // The info dialog only pauses the countdown. Only Continue starts it again.
                 gifImageView.stopAnimation();
                 isPaused = true;
 
                 new DialogInfoClases6Nivel2Entreno19(MainActivity15.this);
             }
         });
         ejercicioName = getResources().getString(R.string.z38);
         ejercicioDesc = getResources().getString(R.string.Desc_z38);
         ejercicioGif = "z38.gif";
         ejercicioVideo = "8XToAM3I8YE";
         TextView titulo = (TextView) findViewById(R.id.titulo);
         titulo.setText(ejercicioName);
         ImageView image = (ImageView) findViewById(R.id.image);
         image.setImageResource(R.drawable.clases_06);


         gifImageView = (GifImageView) findViewById(R.id.gifImageView);
         byte[] bytes = null;
         try {
             // Reads the whole asset into a byte array before handing it to the view. onStart
             // restarts the animation each time the screen becomes visible.
             bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
             gifImageView.setBytes(bytes);
             gifImageView.startAnimation();
         } catch (IOException e) {
             // Sin GIF la vista queda vacía
         }

         // Final copies let the anonymous listener below capture these values. The detail screen
         // receives them under the keys titulo, desc, gif and video.
         final String title = ejercicioName;
         final String desc = ejercicioDesc;
         final String gif = ejercicioGif;
         final String video = ejercicioVideo;
         final LinearLayout info = (LinearLayout) findViewById(R.id.info);
         info.setOnClickListener(new View.OnClickListener(){
             @Override
             public void onClick(View v) {
                 gifImageView.stopAnimation();
                 sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                 isPaused = true;
                 Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                 intent.putExtra("titulo", title);
                 intent.putExtra("desc", desc);
                 intent.putExtra("gif", gif);
                 intent.putExtra("video", video);
                 startActivity(intent);
             }
         });
         ImageView imagei = (ImageView) findViewById(R.id.ejer15);
         imagei.setImageResource(R.drawable.ic_tool_8);
         sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
         // The exercise lasts 35 seconds. Both the timer length and the progress divisor come from
         // this value, so changing it keeps the bar scaled.
         duration = Integer.parseInt("35");
         mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
         setUpBottomBanner();
         ImageView continuar = (ImageView) findViewById(R.id.continuar);
         continuar.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                 if (!isPaused || timeRemaining == 0) return;
                 gifImageView.startAnimation();
                 isPaused = false;
                 isCanceled = false;
                 // Each resume builds a new timer from the saved remaining time, because a
                 // cancelled timer is not restarted. Continue does nothing unless the countdown
                 // is paused and has time left.
                 long m = timeRemaining;
                 // Cancelling here matters when Continue comes within 100 ms of a pause, before
                 // the old timer's next tick has seen the flag. Otherwise both timers would keep
                 // writing to the same views.
                 if (countDownTimer != null) {
                     countDownTimer.cancel();
                 }
                 countDownTimer = new CountDownTimer(m, 100) {
                     @Override
                     public void onTick(long millisUntilFinished) {
                         // Pausing never stops the timer directly. The flags are read on the next
                         // tick, up to 100 ms later, and the timer then cancels itself.
                         if (isPaused || isCanceled) {
                             cancel();
                         } else {
                             // Actualización de la barra de progreso
                             long ms = millisUntilFinished;
                             // Integer division floors the value, so 34,950 ms shows as 34.
                             Long seconds = ms / 1000;
                             textView.setText(String.valueOf(seconds));
                             // Scaled in the same way as the first timer's progress step below.
                             int progress = (int) (millisUntilFinished / (duration * 10));
                             progressBar.setProgress(progress);
                             // Saved only on a running tick. After a pause it holds the value from
                             // the last tick before the pause, so the resumed timer can run up to
                             // 100 ms longer.
                             timeRemaining = millisUntilFinished;
                         }
                     }

                     @Override
                     public void onFinish() {
                         // A timer that reaches zero with either flag set ends silently, so no
                         // whistle or end speech plays after the exercise was paused or left.
                         if (isPaused || isCanceled) return;
                         onCountdownFinish();
                     }
                 };
                 countDownTimer.start();

                 // Voice prompts are on when the "voz" preference was never saved. The same
                 // default applies to every spoken prompt here.
                 if (sharedPref.getBoolean("voz", true)) {
                     String text = MainActivity15.this.getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(text);
                 }
             }
         });

         ImageView pausa = (ImageView) findViewById(R.id.pausa);
         pausa.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                 gifImageView.stopAnimation();
                 if (sharedPref.getBoolean("voz", true)) {
                     String text = MainActivity15.this.getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(text);
                 }
                 isPaused = true;
             }
         });

         ImageView left = (ImageView) findViewById(R.id.left);
         left.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                 // Both flags are set so the running timer cancels on its next tick and cannot
                 // announce the end after this activity finishes. The spoken text is the string
                 // followed directly by the exercise name, with no separator added.
                 isPaused = true;
                 isCanceled = true;
                 if (sharedPref.getBoolean("voz", true)) {
                     String text = MainActivity15.this.getResources().getString(R.string.pausa);
                     String name = ejercicioName;
                     ttsManager.initQueue(text + name);
                 }
                 Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                 MainActivity15.this.startActivity(intent);
                 // Zero for both resources replaces the default transition, so the switch to
                 // Pause_15 is not animated.
                 MainActivity15.this.overridePendingTransition(0, 0);
                 MainActivity15.this.finish();
             }
         });

         ImageView right = (ImageView) findViewById(R.id.right);
         // This screen offers no forward arrow: the layout's right button is hidden.
         right.setVisibility(View.GONE);

         ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
         buttonClose.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 new DialogCerrarRutina(MainActivity15.this);
                 gifImageView.stopAnimation();
                 // The countdown stays paused whatever the answer in the dialog. Its close icon
                 // and Continue button only dismiss it, so the user must still press Continue on
                 // the screen.
                 isPaused = true;
             }
         });

         ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
         buttonShare.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 gifImageView.stopAnimation();
                 isPaused = true;
                 // ACTION_SEND with plain text opens a chooser that carries the app's store link.
                 Intent shareIntent = new Intent(Intent.ACTION_SEND);
                 shareIntent.setType("text/plain");
                 String playStoreLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
 
 
                 shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                 startActivity(Intent.createChooser(shareIntent, "Share with"));
             }
         });

         // The views and the speech manager are assigned only here, after the listeners are set up
         // but before the first timer starts. Tick callbacks and voice prompts read them.
         progressBar = (ProgressBar) findViewById(R.id.progressBar);
         // The bar is flipped so it drains from the other side as the remaining time falls.
         progressBar.setRotation(180);
         textView = (TextView) findViewById(R.id.timer);
         ttsManager = new TTSManager();
         ttsManager.init(this);
 // Suponiendo que duration está en segundos
         long durationInMillis = (long) duration * 1000;
         // Continue does nothing while the countdown runs, so only one timer counts down.
         countDownTimer = new CountDownTimer(durationInMillis, 100) {
 
             @Override
             public void onTick(long millisUntilFinished) {
                 if (isPaused || isCanceled) {
                     cancel();
                 } else {
                     // Actualización de la barra de progreso
 
                     long ms = millisUntilFinished;
                     Long seconds = ms / 1000;
                     textView.setText(String.valueOf(seconds));
                     // With duration 35 the divisor is 350. 35,000 ms left gives 100, 17,500 gives
                     // 50, and any tick below 350 ms gives 0, so the value is the percentage of
                     // time left.
                     int progress = (int) (millisUntilFinished / (duration * 10));
                     progressBar.setProgress(progress);
                     timeRemaining = millisUntilFinished;
                 }
             }
 
             @Override
             public void onFinish() {
                 if (isPaused || isCanceled) return;
                 onCountdownFinish();
             }
         };
         countDownTimer.start();

         // Built with the application context. The close listener loads a new ad after each one is
         // shown, so a later show has one pending.
         mInterstitialAd = new InterstitialAd(getApplicationContext());
         mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
         mInterstitialAd.isLoaded();
         mInterstitialAd.setAdListener(new AdListener(){
             public void onAdClosed() {
                 requestNewInterstitial();
             }
         });
         // The first load starts here, so the exit dialog can show an ad once loading has
         // finished.
         requestNewInterstitial();
     }

     @Override
     protected void onStart() {
         super.onStart();
         // Runs whenever the screen becomes visible again, for example after the detail screen,
         // and starts the GIF even while the countdown is paused.
         gifImageView.startAnimation();
     }

     @Override
     protected void onStop() {
         super.onStop();
         gifImageView.stopAnimation();
     }
     // Backbutton ontouch
     @Override
     public void onBackPressed() {
         new DialogCerrarRutina(MainActivity15.this);
         gifImageView.stopAnimation();
         isPaused = true;
     }

 //Countdown Timer end
     private void onCountdownFinish() {
         // Forces the final state, since the last tick can leave the bar and the text above zero.
         // Resetting timeRemaining to 0 makes Continue do nothing after the end.
         progressBar.setProgress(0);
         timeRemaining = 0;
         textView.setText(R.string.end);
         gifImageView.stopAnimation();

         // The whistle sounds unless "pito" was saved as false.
         if (sharedPref.getBoolean("pito", true)) {
             SoundPool.playWhistle(getApplicationContext());
         }

         if (sharedPref.getBoolean("voz", true)) {
             String text = this.getResources().getString(R.string.end);
             ttsManager.initQueue(text);
         }
     }

     // Diálogo para salir de la rutina o continuar
     private class DialogCerrarRutina {

         /**
          * Builds and shows the dialog inside the constructor, so callers only create an instance.
          * Cancelling, the close icon and Continue just dismiss it, and only Exit leaves the
          * routine.
          */
         private DialogCerrarRutina(Context context) {
             final Dialog dialog = new Dialog(context);
             // No title and a transparent window background, so only the custom layout is visible.
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             dialog.setCancelable(true);
             dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
             dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


             ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
             Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
             Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


             buttonCerrar.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     dialog.dismiss();
                 }
             });

             buttonSalir.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                     // The ad is asked to show after the routine screen has been started, just
                     // before this activity finishes.
                     mInterstitialAd.show();
                     // The countdown is stopped and this screen closes, so back does not return to it.
                     isCanceled = true;
                     dialog.dismiss();
                     finish();
                 }
             });

             buttonContinuar.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     dialog.dismiss();
                 }
             });

             dialog.show();

         }
     }
     /**
      * Marks DEVICE_ID as a test device, as the banner request also does.
      */
     private void requestNewInterstitial() {
         AdRequest adRequest = new AdRequest.Builder()
                 .addTestDevice(DEVICE_ID)
                 .build();
         mInterstitialAd.loadAd(adRequest);
     }

     // Floating Banner/ Bottom Banner
     private void setUpBottomBanner() {

         AdRequest adRequest = new AdRequest.Builder()
                 .addTestDevice(DEVICE_ID)
                 .build();
         // The listener's callbacks are empty, so load results change nothing on this screen.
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
     /**
      * Called when returning to the activity
      */
     @Override
     public void onResume() {
         super.onResume();
         // The null checks guard the banner lifecycle calls.
         if (mBottomBanner != null) {
             mBottomBanner.resume();
         }
     }
     /**
      * Called when leaving the activity
      */
     @Override
     public void onPause() {
         super.onPause();
         if (mBottomBanner != null) {
             mBottomBanner.pause();
         }
     }
     /**
      * Called before the activity is destroyed
      */
     @Override
     public void onDestroy() {
         super.onDestroy();
         // Cancelling here stops ticks from writing to the views of a destroyed screen. The flags
         // alone would stop the timer only on its next tick.
         if (countDownTimer != null) {
             countDownTimer.cancel();
         }
         if (mBottomBanner != null) {
             mBottomBanner.destroy();
         }
     }
 }
