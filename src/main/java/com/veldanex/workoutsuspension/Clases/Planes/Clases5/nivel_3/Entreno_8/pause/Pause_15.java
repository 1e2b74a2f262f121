/*
 * Runs a 25-second rest countdown before an exercise, showing that exercise's name, GIF and a link
 * to its detail screen. A CountDownTimer ticks every 100 ms, updating the seconds text, a progress
 * bar and timeRemaining. Every button listener shares the isPaused and isCanceled flags: they make
 * a running timer cancel itself on its next tick and make onFinish do nothing. Resuming builds a
 * new timer from timeRemaining. An uninterrupted finish whistles and speaks the exercise name, as
 * the preferences allow, then opens MainActivity15 and finishes the activities below it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.Clase5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.DialogInfoClases5Nivel3Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds. It is also the base of the progress divisor, duration*10, so it
     * must be nonzero before any tick runs.
     */
    private int duration;
    private TTSManager ttsManager = null;

    // indicates whether the activity is paused
    private boolean isPaused = false;
    /**
     * The current countdown. Each resume replaces it with a new instance, so code that cancels it
     * must read the field at that moment.
     */
    private CountDownTimer cTimer;
    // indicates whether the activity is cancelled
    private boolean isCanceled = false;

    // indicates time remaining when activity is paused
    private long timeRemaining = 0;

    /**
     * Display data for the upcoming exercise, filled in onCreate. ejercicio0Name holds the name
     * spoken when the left arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF and sets isPaused, so the countdown cancels on its next
        // tick, then it opens the exercise-list dialog. Closing that dialog does not resume
        // anything; only the resume button does.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(Pause_15.this);
            }
        });

        // set navigation variables
        // left nav
        ejercicio0Name =  getResources().getString(R.string.z102);

        // set the values for variables declared above
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // This asset name is used both to load the GIF below and as the "gif" extra, so an asset
        // must exist under exactly this name.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
          titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened, the IOException is ignored and the view gets no
            // bytes; onStart still calls startAnimation on it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks slot 8 of the exercise strip in red. SRC_IN tints only the icon's shape. Slots 9
        // to 15 are hidden below.
        ImageView ejercicio8 = (ImageView) findViewById(R.id.ejer8);
          ejercicio8.setImageResource(R.drawable.ic_ejercicios);
          ejercicio8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
          image.setImageResource(R.drawable.clases_05);

        // These final locals are what the anonymous click listener below captures and passes as
        // extras.
        final String titulo_ = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
          info.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  gifImageView.stopAnimation();
                  isPaused = true;
                  // The detail screen receives the exercise as four string extras under these
                  // keys. The isPaused set just above keeps the countdown stopped while the user
                  // is away.
                  Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                  i.putExtra("titulo", titulo_);
                  i.putExtra("desc", desc);
                  i.putExtra("gif", gif);
                  i.putExtra("video", video);
                  startActivity(i);
              }
          });

        ImageView ejercicio9 = (ImageView) findViewById(R.id.ejer9);
          ejercicio9.setVisibility(View.GONE);

        ImageView ejercicio10 = (ImageView) findViewById(R.id.ejer10);
          ejercicio10.setVisibility(View.GONE);

        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
          ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer12);
          ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer13);
          ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
          ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
          ejercicio15.setVisibility(View.GONE);

        // admob banner initialization at the bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // This call must follow the findViewById above, because setUpBottomBanner uses
        // mBottomBanner.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
          textPausa.setText(R.string.preparate);

        // get shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // pause duration, 25 sec.
        duration = Integer.parseInt("25");

        // progress bar at the top of timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it fills from the opposite end. Its progress is set
        // from the remaining time, so it shrinks as the pause runs.
        progressBar.setRotation(180);
        // display duration in TextView
        textView = (TextView) findViewById(R.id.timer);
        // One speech manager is created here and reused by every spoken prompt in this activity.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer runs duration*1000 ms with a 100 ms tick. At 25 s that is 25000 ms, or about
        // 250 ticks.
        cTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millis) {

                // check if activity is paused or cancelled
                if( isPaused || isCanceled ) {
                    // if activated, stop count down
                    cancel();
                } else {
                    // if activity is not paused or cancelled, run timer
                    // display remaining time
                    textView.setText(String.valueOf(millis/1000));
                    // progress bar percentage setting
                    int remainPercent = (int) (millis / (duration * 10));
                    // Remaining time as a percentage of the full pause. millis/(duration*10)
                    // divides by 250, so 25000 ms gives 100, 12500 ms gives 50 and 900 ms gives 3.
                    // The seconds text is truncated, so 900 ms displays 0.
                    progressBar.setProgress(remainPercent);

                    // since timer can be canceled during progress
                    // we'll store time remaining in case we need to resume
                    timeRemaining = millis;
                }
            }

            public void onFinish() {
                // This guard covers a pause or arrow press after the last tick. Without it, the
                // screen would still whistle, speak and move on after the user paused.
                if (isPaused || isCanceled) return;
                // when timer is finished, execute the following
                // whistle at the start of exercise
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // call textToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                      // The whistle comes first, then the exercise name. Each plays unless its
                      // preference is false, and a missing key counts as on.
                      String ejercicioString = ejercicioName;
                      ttsManager.initQueue(ejercicioString);
                }

                // reset progress bar
                progressBar.setProgress(0);

                // finishAffinity also finishes the activities below this one in the task, so back
                // from the exercise screen does not return here. The zero transition removes the
                // switch animation.
                Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // start timer
        cTimer.start();

        // two buttons on top, for closing the routine and sharing
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
          // Opens the exit confirmation, then pauses. Choosing Continue in that dialog only
          // dismisses it, so the countdown stays paused until resume is pressed.
          buttonClose.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  DialogCerrarRutina(Pause_15.this);
                  gifImageView.stopAnimation();
                  isPaused = true;
              }
          });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
          buttonShare.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  // The countdown pauses before the share chooser opens, so time does not run out
                  // while the user is in another app.
                  gifImageView.stopAnimation();
                  isPaused = true;
                  Intent sendIntent = new Intent();
                  sendIntent.setAction(Intent.ACTION_SEND);
                  sendIntent.putExtra(Intent.EXTRA_TEXT,
                          "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                  sendIntent.setType("text/plain");
                  startActivity(Intent.createChooser(sendIntent, "Share with"));
              }
          });

        // resume button
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
          continuar.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Resume acts only while paused, so tapping it during a running countdown cannot
                  // start a second timer.
                  if (!isPaused) return;
                  // call textToSpeech
                  if (sharedPref.getBoolean("voz", true)) {
                      String continua = getResources().getString(R.string.sn_weiter);
                      ttsManager.initQueue(continua);
                  }
                  // restart animation
                  gifImageView.startAnimation();
                  // set activity to be not paused
                  isPaused = false;
                  // set activity to be not cancelled
                  isCanceled = false;
                  // The old timer is cancelled before it is replaced, so the previous instance
                  // does not keep running next to the new one.
                  if (cTimer != null) {
                      cTimer.cancel();
                  }
                  // restart timer from where it was paused
                  cTimer = new CountDownTimer(timeRemaining, 100) {
                      public void onTick(long millis) {
                          // check if activity is paused or cancelled
                          if( isPaused || isCanceled ) {
                              // if activated, stop count down
                              cancel();
                          } else {
                              // if activity is not paused or cancelled, run timer
                              // display remaining time
                              textView.setText(String.valueOf(millis/1000));
                              // progress bar percentage setting
                              int remainPercent = (int) (millis / (duration * 10));
                              // The percentage still divides by the full duration, not by
                              // timeRemaining, so the bar continues from where it stopped instead
                              // of jumping back to full.
                              progressBar.setProgress(remainPercent);

                              // since timer can be canceled during progress
                              // we'll store time remaining in case we need to resume
                              timeRemaining = millis;
                          }
                      }

                      public void onFinish() {
                          // Same guard as the first timer's onFinish: a pause or navigation during
                          // the last interval suppresses the whistle, the speech and the screen
                          // change.
                          if (isPaused || isCanceled) return;
                          // call textToSpeech
                          if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                          if (sharedPref.getBoolean("voz", true)) {
                              String ejercicioString = ejercicioName;
                              ttsManager.initQueue(ejercicioString);
                          }
                          // reset progress bar
                          progressBar.setProgress(0);

                          // Same hand-off as the first timer, so the exercise screen starts the
                          // same way whether or not the pause was interrupted.
                          Intent i = new Intent(Pause_15.this, MainActivity15.class);
                          startActivity(i);
                          overridePendingTransition(0, 0);
                          finishAffinity();
                      }
                  };
                  // start timer
                  cTimer.start();
              }
          });

        // pause button
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
          pausa.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // when clicked, activity will stop running timer and animation
                  gifImageView.stopAnimation();
                  // Only sets the flag. The running timer sees it on its next tick and cancels
                  // itself, leaving timeRemaining at that tick's value for resume.
                  isPaused = true;

                  // call textToSpeech
                  if (sharedPref.getBoolean("voz", true)) {
                      String pause = getResources().getString(R.string.sn_pause);
                      ttsManager.initQueue(pause);
                  }
              }
          });


        ImageView left = (ImageView) findViewById(R.id.left);
          left.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // when clicked, activity will stop running timer
                  isPaused = true;
                  // Setting isCanceled as well makes the current timer's onTick and onFinish do
                  // nothing after leaving. Plain finish() here, unlike onFinish, keeps earlier
                  // activities in the stack.
                  isCanceled = true;

                  if (sharedPref.getBoolean("voz", true)) {
                      String ejercicioString = ejercicio0Name;
                      ttsManager.initQueue(ejercicioString);
                  }

                  // MainActivity7 is the left-arrow target, and ejercicio0Name spoken above is the
                  // name announced for it.
                  Intent i = new Intent(Pause_15.this, MainActivity7.class);
                  startActivity(i);
                  overridePendingTransition(0, 0);
                  finish();
              }
          });

        ImageView right = (ImageView) findViewById(R.id.right);
          right.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // when clicked, activity will stop running timer
                  isPaused = true;
                  isCanceled = true;

                  // call textToSpeech
                  if (sharedPref.getBoolean("voz", true)) {
                      String ejercicioString = ejercicioName;
                      ttsManager.initQueue(ejercicioString);
                  }

                  // The right arrow skips the rest of the pause and goes straight to the exercise,
                  // announcing the same name that a natural finish would.
                  Intent i = new Intent(Pause_15.this, MainActivity15.class);
                  startActivity(i);
                  overridePendingTransition(0, 0);
                  finish();
              }
          });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again; onStop stops it while
        // hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation and pauses the countdown until
        // the user resumes or exits.
        DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // dialog for closing the routine
    private void DialogCerrarRutina(final Context context) {
        // The close icon and Continue only dismiss this dialog, leaving the countdown paused. Exit
        // leaves the routine.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set before finish so that any pending timer callback does nothing
                // while the activity is closed and the workout overview opens.
                isCanceled = true;
                dialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno8.class));
            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /***
     * BANNER
     ***/
    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed(){
            }
        });
    }
    /**
     * Admob
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused together with the activity, and skipped if the view was
        // not found.
        if (mBottomBanner != null) {
            //Start the banner
            mBottomBanner.resume();
        }
    }
    /**
     * Admob
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            //Pause the banner
            mBottomBanner.pause();
        }
    }
    /**
     * Admob
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer on destroy stops ticks from touching the views of a destroyed
        // activity.
        if (cTimer != null) {
            cTimer.cancel();
        }
        if (mBottomBanner != null) {
            //Destroy the banner
            mBottomBanner.destroy();
        }
    }
}
