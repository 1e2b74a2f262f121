/*
 * Runs one timed exercise screen in a workout sequence: it names the exercise, plays its GIF from
 * the app assets and counts down 35 seconds, showing the whole seconds left and a draining
 * progress bar. Pressing pause sets isPaused, and the next tick cancels the timer while
 * timeRemaining keeps the last value; pressing continue starts a new timer from that value. When
 * the countdown ends, or the forward button is pressed, the screen announces the next exercise and
 * hands over to Pause_7. The back button goes to Pause_6 instead. Before leaving, the screen sets
 * isCanceled. The "voz" and "pito" preferences control speech and the whistle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.Clase6Nivel3Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
  private SharedPreferences sharedPref;
  /**
   * Exercise length in seconds. Both the millisecond total of the first timer and the progress
   * divisor come from it.
   */
  private int duration;
  private TextView textView;
  private ProgressBar progressBar;
  private TTSManager ttsManager = null;
  /**
   * Checked on every tick. Once it is true, the running timer cancels itself on its next tick.
   */
  private boolean isPaused = false;
  private CountDownTimer countDownTimer;
  /**
   * Set before handing over to another screen, so ticks stop and onFinish does not start Pause_7 a
   * second time.
   */
  private boolean isCanceled = false;
  /**
   * Milliseconds left at the last display update. The continue button builds its new timer from
   * this value.
   */
  private long timeRemaining = 0;
  private GifImageView gifImageView;
  ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
  private InterstitialAd mInterstitialAd;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioName;
  String ejercicioDesc;
  /**
   * Name of the following exercise, spoken when moving on to Pause_7.
   */
  String ejercicioNext;

  private AdView mBottomBanner;

  // Set device id for test mode
  public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen is locked to portrait, so turning the device does not recreate the activity and
    // start a new countdown.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ((ImageView) this.findViewById(R.id.buttonInfoClases))
            .setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases6Nivel1Entreno23(MainActivity6.this);
                      }
                    });

    // The exercise data is fixed here: the name and description come from resources, and the GIF
    // asset name and video id are literals.
    ejercicioName = MainActivity6.this.getResources().getString(R.string.z43);
    ejercicioDesc = MainActivity6.this.getResources().getString(R.string.Desc_z43);
    ejercicioGif = "z43.gif";
    ejercicioVideo = "4h8Kr1iYGqs";
    // The next exercise's name comes from the z49 string resource.
    ejercicioNext = MainActivity6.this.getResources().getString(R.string.z49);

    ejer11 = (ImageView) findViewById(R.id.ejer11);
    // Icons ejer11 to ejer15 of the shared layout are hidden on this screen.
    ejer11.setVisibility(View.GONE);
    ejer12 = (ImageView) findViewById(R.id.ejer12);
    ejer12.setVisibility(View.GONE);
    ejer13 = (ImageView) findViewById(R.id.ejer13);
    ejer13.setVisibility(View.GONE);
    ejer14 = (ImageView) findViewById(R.id.ejer14);
    ejer14.setVisibility(View.GONE);
    ejer15 = (ImageView) findViewById(R.id.ejer15);
    ejer15.setVisibility(View.GONE);

    ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

    ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

    // If the GIF asset cannot be read, the view simply stays without animation.
    try {
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ignored) {
    }

    // Final copies, so the detail click listener can capture them.
    final String title = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

    ((ImageView) findViewById(R.id.ejer6)).setImageResource(R.drawable.ic_tool_8);

    LinearLayout info = (LinearLayout) findViewById(R.id.info);
    info.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. It stays paused after returning
                // until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
              }
            });

    // Initialize shared preferences
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // Exercise duration in seconds
    duration = Integer.parseInt("35");

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    setUpBottomBanner();

    ((ImageView) findViewById(R.id.continuar))
            .setOnClickListener(
                    new View.OnClickListener() {

                      @Override
                      public void onClick(View v) {
                        // Acts only while paused. For example, if the countdown was paused with
                        // 8300 ms left, a new 8300 ms timer starts and shows 8 first.
                        if (!isPaused) return;
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        long duration = timeRemaining;
                        // The old timer is cancelled so only one timer drives the display.
                        if (countDownTimer != null) {
                          countDownTimer.cancel();
                        }
                        countDownTimer = (new CountDownTimer(duration, 100) {

                          @Override
                          public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                              // Show the remaining seconds
                              long timeLeft = millisUntilFinished / 1000;
                              textView.setText(String.valueOf(timeLeft));
                              // Update the progress bar
                              long progress = millisUntilFinished / (MainActivity6.this.duration * 10);
                              //noinspection UnnecessaryBoxing
                              progressBar.setProgress(Integer.valueOf((int) progress));
                              // Saved on each tick, so a later pause can resume from this point.
                              timeRemaining = millisUntilFinished;
                            } else {
                              // Cancel the CountDownTimer if the workout is paused or canceled
                              cancel();
                            }
                          }

                          @Override
                          public void onFinish() {
                            // A timer that ends after a pause or cancel must not trigger the
                            // hand-over to Pause_7.
                            if (isPaused || isCanceled) return;
                            onCountdownFinish();
                          }
                        }).start();
                        // Speech defaults to on when the "voz" preference has never been set.
                        if (sharedPref.getBoolean("voz", true)) {
                          String text = getResources().getString(R.string.sn_weiter);
                          ttsManager.initQueue(text);
                        }
                      }
                    });

    ((ImageView) findViewById(R.id.pausa))
            .setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                          String text = getResources().getString(R.string.sn_pause);
                          ttsManager.initQueue(text);
                        }
                        // Only the flag is set here. The countdown stops on the next tick, which
                        // cancels the timer.
                        isPaused = true;
                      }
                    });

    ((ImageView) findViewById(R.id.left))
            .setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        // Both flags stop the timer and keep onFinish from also starting Pause_7
                        // after this screen has moved on.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                          //noinspection UnnecessaryLocalVariable
                          String pausa = getResources().getString(R.string.pausa);
                          String lastExercise = ejercicioName;
                          // Speaks the pausa text followed by the current exercise's name.
                          ttsManager.initQueue(pausa + lastExercise);
                        }

                        // The previous button goes to Pause_6. The next button and a finished
                        // countdown go to Pause_7.
                        Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                      }
                    });
    ((ImageView) findViewById(R.id.right))
            .setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        isPaused = true;
                        // Same flags as the back button, set before leaving.
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                          //noinspection UnnecessaryLocalVariable
                          String pausa = getResources().getString(R.string.pausa);
                          String nextExercise = ejercicioNext;
                          // Speaks the pausa text followed by the next exercise's name.
                          ttsManager.initQueue(pausa + nextExercise);
                        }

                        // Same destination as a finished countdown, skipping the remaining time.
                        // The screen finishes, so pressing back does not return to it.
                        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                      }
                    });

    // Close Button
    ((ImageView) findViewById(R.id.buttonClose))
            .setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        // The dialog pauses the countdown. Choosing continue in it only dismisses
                        // the dialog, so the continue button is still needed to resume.
                        new DialogCerrarRutina(MainActivity6.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                      }
                    });
    // Share Button
    ((ImageView) findViewById(R.id.buttonShare))
            .setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        String shareBody =
                                "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                      }
                    });

    // Initialize progress bar and text view
    progressBar = findViewById(R.id.progressBar);
    // Rotated 180 degrees, so the filled part is drawn from the opposite end as the bar shrinks.
    progressBar.setRotation(180f);
    textView = findViewById(R.id.timer);

    // Initialize TTSManager
    ttsManager = new TTSManager();
    // Created before the countdown starts, because the finish handler speaks through it.
    ttsManager.init(MainActivity6.this);

    /* Start the countdown timer */
    countDownTimer = (new CountDownTimer(duration * 1000L, 100) {

      @Override
      public void onTick(long millisUntilFinished) {
        // Same tick rule as the resumed timer. For example, at 7000 ms left the text shows 7 and
        // the bar shows 7000 / 350 = 20.
        if (!isPaused && !isCanceled) {
          // Show the remaining seconds
          long timeLeft = millisUntilFinished / 1000;
          textView.setText(String.valueOf(timeLeft));
          // Update the progress bar
          long progress = millisUntilFinished / (duration * 10);
          //noinspection UnnecessaryBoxing
          progressBar.setProgress(Integer.valueOf((int) progress));
          // Kept so pausing and continuing can resume from this tick.
          timeRemaining = millisUntilFinished;
        } else {
          // Cancel the CountDownTimer if the workout is paused or canceled
          cancel();
        }
      }

      @Override
      public void onFinish() {
        // Skips the end cues and the hand-over when the screen was paused or already left.
        if (isPaused || isCanceled) return;
        onCountdownFinish();
      }
    }).start();

    // Only the quit choice in the close dialog shows this interstitial. Closing it triggers a
    // request for the next one.
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    // Set its ad unit id
    mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
    mInterstitialAd.isLoaded();
    mInterstitialAd.setAdListener(
            new AdListener() {
              @Override
              public void onAdClosed() {
                // Load next ad
                requestNewInterstitial();
              }
            });
    // Loads the first interstitial so one can be ready by the time the user quits.
    requestNewInterstitial();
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
   * Builds and shows the close confirmation from its constructor, so callers need not keep the
   * instance.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelable, so a back press dismisses it. The countdown stays paused in that case too.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button quit = (Button) dialog.findViewById(R.id.buttonSalir);
      Button resume = (Button) dialog.findViewById(R.id.buttonContinuar);

      closeButton.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  dialog.dismiss();
                }
              });

      quit.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent i =
                          new Intent(
                                  getApplicationContext(),
                                  Clase6Nivel3Entreno23.class);
                  startActivity(i);

                  // Asks the interstitial to show while the plan screen is starting.
                  mInterstitialAd.show();

                  // Marks the screen as canceled, so neither a late tick nor onFinish moves on to
                  // Pause_7 after the quit.
                  isCanceled = true;
                  dialog.dismiss();
                  finish();
                }
              });

      resume.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Only dismisses the dialog; resuming still requires the continue button.
                  dialog.dismiss();
                }
              });

      dialog.show();
    }
  }

  @Override
  public void onBackPressed() {
    // Back opens the close dialog and pauses, exactly like the close button.
    new DialogCerrarRutina(MainActivity6.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Ends the exercise by emptying the bar, playing the enabled cues and moving on. Unlike pausing,
   * it does not touch timeRemaining, because the screen finishes.
   */
  private void onCountdownFinish() {
    progressBar.setProgress(0);

    // Play whistle sound if pito is true
    if (sharedPref.getBoolean("pito", true)) {
      // The whistle plays unless the "pito" preference is false; the preference defaults to true.
      SoundPool.playWhistle(getApplicationContext());
    }

    // Use text-to-speech (TTS) to announce the next exercise if voz is true
    if (sharedPref.getBoolean("voz", true)) {
      //noinspection UnnecessaryLocalVariable
      String pausa = getResources().getString(R.string.pausa);
      String nextExercise = ejercicioNext;
      // Speaks the pausa text followed by the next exercise's name before the hand-over.
      ttsManager.initQueue(pausa + nextExercise);
    }

    // Launch the next activity
    Intent intent = new Intent(this, Pause_7.class);
    startActivity(intent);
    // Switches to Pause_7 with no animation and finishes, so pressing back does not come back to
    // this screen.
    overridePendingTransition(0, 0);
    finish();
  }

  /**
   * Loads the bottom banner with a test-device request. Its listener methods are empty.
   */
  private void setUpBottomBanner() {
    AdRequest adRequest =
            new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
    mBottomBanner.loadAd(adRequest);

    mBottomBanner.setAdListener(
            new AdListener() {
              @Override
              public void onAdLoaded() {
              }

              @Override
              public void onAdClosed() {
              }
            });
  }

  /** Called before the activity is destroyed */
  @Override
  public void onDestroy() {
    // Dispose of all the banners
    super.onDestroy();
    if (countDownTimer != null) {
      // Cancelling here means no tick or finish callback touches this destroyed screen.
      countDownTimer.cancel();
    }
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }

  /** Called when leaving the activity */
  @Override
  public void onPause() {
    super.onPause();
    if (mBottomBanner != null) {
      // The banner is paused and resumed together with the activity.
      mBottomBanner.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mBottomBanner != null) {
      mBottomBanner.resume();
    }
  }

  // Request new ad
  private void requestNewInterstitial() {
    // Every interstitial request registers DEVICE_ID as a test device before loading.
    AdRequest adRequest =
            new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();

    mInterstitialAd.loadAd(adRequest);
  }
}
