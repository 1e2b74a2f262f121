/*
 * Presents exercise trx_09 with its GIF and a 35-second countdown, and names trx_10 as the
 * exercise that follows. Control runs from onCreate, which wires every button and starts the first
 * timer, through the ticks, which write the label, bar and timeRemaining, to onCountdownFinish,
 * which whistles, speaks and replaces the screen with Pause_12. All listeners and timers share the
 * isPaused and isCanceled fields, and Continue is the only path that clears them and builds a
 * fresh timer. The arrows leave at once for Pause_11 or Pause_12, while Close and Back only open
 * DialogCerrarRutina.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.DialogInfoClases1Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_11;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_1.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single exercise screen of a timed workout sequence. It counts down, drives the progress bar and
 * the animation, speaks cues when the "voz" preference is on, and hands over to the pause screen
 * before (Pause_11) or after (Pause_12).
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Seconds label, written with whole seconds left on each tick that runs with both flags clear.
     */
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate; listeners use it only when clicked, after onCreate has
     * returned.
     */
    private TTSManager ttsManager = null;

    /**
     * Set in onCreate before the first timer starts, because every tick writes to it.
     */
    private ProgressBar progressBar;

    /**
     * Fixed at 35. It sets the first timer's length (35 000 ms) and the progress divisor (350).
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Loaded once in onCreate, then resumed, paused and destroyed along with the activity
     * lifecycle.
     */
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice on the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Exercise data filled in onCreate. ejercicioName is spoken by the left arrow; ejercicioNext
     * is spoken by the right arrow and when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * isPaused and isCanceled are read inside the timer ticks and at the start of onFinish. Setting
     * either one stops the running countdown at its next tick, within about 100 ms. It is cancelled
     * there, not frozen.
     */
    private boolean isPaused = false;
    /**
     * Only one reference is held: Continue cancels the previous instance before replacing it, and
     * onDestroy cancels whichever one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by the actions that leave this screen: both arrows and Salir. A plain pause leaves
     * it false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with both flags clear, and 0 until the first
     * such tick. Flagged ticks do not overwrite it, so Continue resumes from the value the label
     * last showed.
     */
    private long timeRemaining = 0;

    /**
     * Builds the whole screen in one pass and starts the countdown last, after progressBar,
     * textView and ttsManager exist, since ticks write to the first two.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With the orientation locked, turning the device does not recreate the activity, which
        // would run onCreate again and restart the countdown at 35 s.
        setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        /*inicio de info*/

        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 // Setting the pause flag makes the running timer
                                                 // cancel itself while the info dialog is open;
                                                 // Continue later resumes from timeRemaining.
                                                 gifImageView.stopAnimation();

                                                 isPaused = true;

                                                 new DialogInfoClases1Nivel1(MainActivity11.this);
                                             }
                                         }
        );

        // Name and description share one string resource, so the detail screen receives the same
        // text for both.
        ejercicioName = getResources().getString(R.string.trx_09);

        ejercicioDesc = getResources().getString(R.string.trx_09);

        ejercicioGif = "trx_09.gif";

        ejercicioVideo = "YzOvnvRDBLQ";

        ejercicioNext = getResources().getString(R.string.trx_10);

        ImageView myImageView = (ImageView) findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_b_01);

        TextView myTextView = (TextView) findViewById(R.id.titulo);
        myTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is swallowed, the view gets no
        // bytes, and the countdown still starts below.
        try {
            // Load the GIF bytes from the asset file
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            // Set the GIF bytes to the GifImageView
            gifImageView.setBytes(gifBytes);

            // Start the animation
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        /*ir a info de ejercicio*/

        String titulo = ejercicioName;
        // These locals are effectively final, so the anonymous listener can read them; they hold
        // the exercise values as set above.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView imageView = (ImageView) findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.info);

        aboutLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        /*fin de info de ejercicio*/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal always gives 35 seconds.
        final String durationString= "35";
        duration = Integer.parseInt(durationString);

        mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      // Continue is ignored unless a pause is in effect,
                                                      // so it never starts a second timer over one that is
                                                      // still counting.
                                                      if (!isPaused) return;
                                                      gifImageView.startAnimation();
                                                      isPaused = false;
                                                      isCanceled = false;

                                                      // Cancels the old instance before the reference is
                                                      // overwritten, so no earlier timer keeps ticking
                                                      // unreferenced.
                                                      if (countDownTimer != null) {
                                                          countDownTimer.cancel();
                                                      }
                                                      // Worked example: paused with 12 340 ms left, the
                                                      // new timer starts at 12 340, the label shows 12 and
                                                      // the bar 12340/350 = 35.
                                                      countDownTimer = new CountDownTimer(timeRemaining, 100) {
                                                          public void onTick(long millisUntilFinished) {
                                                              if (!isPaused && !isCanceled) {
                                                                  textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                                  // calculate the progress in the range [0, 100]

                                                                  int progress = (int) (millisUntilFinished / (duration * 10));
                                                                  // update the progress bar
                                                                  progressBar.setProgress(progress);
                                                                  // save the current time remaining
                                                                  timeRemaining = millisUntilFinished;
                                                              }
                                                              else {
                                                                  cancel();
                                                              }
                                                          }

                                                          public void onFinish() {
                                                              // The flags are rechecked so that a pause or exit
                                                              // set during the last interval never opens Pause_12.
                                                              if (isPaused || isCanceled) return;
                                                              onCountdownFinish();
                                                          }
                                                      }.start();
                                                      // An unset "voz" preference counts as true, so the
                                                      // resume cue is spoken unless the user turned voice
                                                      // off.
                                                      if (sharedPref.getBoolean("voz", true)) {

                                                          String weiter = getResources().getString(R.string.sn_weiter);

                                                          ttsManager.initQueue(weiter);

                                                      }
                                                  }
                                              }
        );

        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Pause leaves timeRemaining as the last unflagged
                                                  // tick wrote it, which is the value Continue resumes
                                                  // from.
                                                  gifImageView.stopAnimation();
                                                  if (sharedPref.getBoolean("voz", true)) {
                                                      String stop = getResources().getString(R.string.sn_pause);
                                                      ttsManager.initQueue(stop);
                                                  }
                                                  isPaused = true;
                                              }
                                          }
        );

        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Both flags are set before Pause_11 starts, so this
                                                 // timer cancels and its onFinish cannot also open
                                                 // Pause_12.
                                                 isPaused = true;
                                                 isCanceled = true;
                                                 if (sharedPref.getBoolean("voz", true)) {
                                                     // The left arrow announces this exercise's own name,
                                                     // while the right arrow and the finish announce
                                                     // ejercicioNext.
                                                     String stop1 = getResources().getString(R.string.pausa) + ejercicioName;
                                                     ttsManager.initQueue(stop1);
                                                 }
                                                 Intent intent1 = new Intent(MainActivity11.this, Pause_11.class);
                                                 startActivity(intent1);
                                                 overridePendingTransition(0, 0);
                                                 finish();
                                             }
                                         }
        );


        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  isPaused = true;
                                                  isCanceled = true;
                                                  if (sharedPref.getBoolean("voz", true)) {
                                                      String stop1 = getResources().getString(R.string.pausa) + ejercicioNext;
                                                      ttsManager.initQueue(stop1);
                                                  }
                                                  // The right arrow takes the same route as a finished
                                                  // countdown, but without the whistle or the progress
                                                  // reset.
                                                  Intent intent1 = new Intent(MainActivity11.this, Pause_12.class);
                                                  startActivity(intent1);
                                                  overridePendingTransition(0, 0);
                                                  finish();
                                              }
                                          }
        );

        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Close, like Back, only pauses and opens the exit
                                                  // dialog; the dialog's Continuar merely dismisses
                                                  // it, so the timer stays stopped until the Continue
                                                  // button.
                                                  new DialogCerrarRutina(MainActivity11.this);
                                                  gifImageView.stopAnimation();
                                                  isPaused = true;
                                              }
                                          }
        );

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View v) {
                                               // The animation and timer are paused before the
                                               // chooser opens. On return onStart restarts the GIF,
                                               // but the countdown waits for Continue.
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                               Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                               sharingIntent.setType("text/plain");
                                               String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                                               sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                               startActivity(Intent.createChooser(sharingIntent, "Share with"));
                                           }
                                       }
        );

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35 000 ms, which the divisor maps to a full bar: 35000/350 = 100.
        final long mTimeRemaining = duration*1000;
        countDownTimer = new CountDownTimer(mTimeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Both divisions floor: with 999 ms left the label shows 0 and the bar 999/350 =
                // 2, so the label reads 0 during the final second.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // calculate the progress in the range [0, 100]

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // update the progress bar
                    progressBar.setProgress(progress);
                    // save the current time remaining
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A flagged tick stops this timer for good; the pause is not frozen, and
                    // Continue builds a new timer from timeRemaining.
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible; the countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    /*prevents close activity by back button*/
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog at once, and the object is not kept.
     * Cerrar and Continuar only dismiss it and leave isPaused set.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first, so a timer still ticking cancels instead of
                    // finishing into Pause_12 after the task is closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    // The level screen is started after finishAffinity has closed this task's
                    // activities.
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityNivel_1.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Reached only from an onFinish that saw neither flag set. The bar is zeroed because the last
     * tick can leave it at a small non-zero value, such as 2 at 999 ms left.
     */
    private void onCountdownFinish() {

        /*progress set to 0*/
        progressBar.setProgress(0);

        // The whistle plays only when "pito" is true; an unset preference counts as true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String stop1 = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(stop1);
        }

        startActivity(new Intent(MainActivity11.this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {
        // Both listener overrides only call the superclass, so load and close events change
        // nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The null checks cover a banner view missing from the layout, in which case each
        // lifecycle call skips it.
        if(mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here keeps a running timer from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
