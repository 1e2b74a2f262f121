/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, a looping GIF read
 * from the assets, and a 35-second countdown with a progress bar, and speaks cues through
 * TTSManager when the "voz" preference allows. The flags isPaused and isCanceled and the field
 * timeRemaining are shared by every button handler and by the timer callbacks. Handlers only set
 * the flags, and the next tick then cancels the timer. The continue button rebuilds the timer from
 * timeRemaining. When the countdown ends, or the arrow buttons are pressed, the screen opens
 * Pause_7 or Pause_6 and finishes itself. DialogCerrarRutina offers to leave the workout entirely.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.DialogInfoClases6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise data for this screen, filled in onCreate. ejercicioNext is only used in spoken cues
     * when moving forward, while ejercicioName is used in the title, the detail screen and the
     * backward cue.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * True while the countdown should not advance. The next onTick that sees it cancels the
     * running timer. Only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set when the screen is leaving (arrows or exit dialog). Like isPaused, it makes onTick
     * cancel the timer and onFinish return early, so no second navigation happens.
     */
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts the
     * countdown from this value, so the time lost is under one tick interval.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    ImageView
            ejer8,
            ejer9,
            ejer10,
            ejer11,
            ejer12,
            ejer13,
            ejer14,
            ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Para que no se pueda cambiar la orientacion de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // All views below are looked up in this layout, so it must be set before any findViewById
        // call.
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise. Closing the dialog does not resume it; the
        // continue button must be pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         gifImageView.stopAnimation();
                                         isPaused = true;
                                         new DialogInfoClases6Nivel2Entreno23(MainActivity6.this);
                                     }
                                 }
        );
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        // Hides exercise slots 11 to 15 of the shared layout, which this workout does not use.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView clasImage = (ImageView) findViewById(R.id.image);
        clasImage.setImageResource(R.drawable.clases_06);

        TextView clasName = (TextView) findViewById(R.id.titulo);
        clasName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF into memory as bytes for GifImageView. If the asset cannot be
        // opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener below can put them in the Intent extras for
        // DetailActivityClases.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the countdown before opening the detail screen, so the
        // timer is cancelled on its next tick instead of running out in the background.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It is used both for the starting time (duration * 1000 ms)
        // and as the divisor of the progress formula, so the bar always starts at 100.
        String t = "35";
        duration = Integer.parseInt(t);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView weiter = (ImageView) findViewById(R.id.continuar);
        // Resume button. It does nothing unless the screen is paused, so it cannot start a second
        // timer while one is running.
        weiter.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          if (!isPaused) return;
                                          gifImageView.startAnimation();
                                          isPaused = false;
                                          isCanceled = false;
                                          // Drops the old timer before replacing it, since the
                                          // reference is overwritten just below.
                                          if (timer != null) {
                                              timer.cancel();
                                          }
                                          // A fresh timer over only the remaining time. The
                                          // progress formula still divides by the full duration,
                                          // so the bar continues from where it stopped. For
                                          // example, 17500 ms left gives 17500 / 350 = 50.
                                          timer = new CountDownTimer(timeRemaining, 100) {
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
                                                  // A pause or exit after the last tick must not
                                                  // trigger navigation, so the flags are checked again
                                                  // here.
                                                  if (isPaused || isCanceled) return;
                                                  onCountdownFinish();
                                              }
                                          };
                                          timer.start();
                                          if (sharedPref.getBoolean("voz", true)) {
                                              String voz = getResources().getString(R.string.sn_weiter);
                                              // Announces the resume cue when the "voz" preference
                                              // is on (default true).
                                              ttsManager.initQueue(voz);
                                          }
                                      }
                                  }
        );
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause button. It only sets the flag. The running timer cancels itself on its next tick,
        // and timeRemaining keeps the last value for the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         gifImageView.stopAnimation();
                                         if (sharedPref.getBoolean("voz", true)) {
                                             String voz = getResources().getString(R.string.sn_pause);
                                             ttsManager.initQueue(voz);
                                         }
                                         isPaused = true;
                                     }
                                 }
        );
        final ImageView left = (ImageView) findViewById(R.id.left);
        // Back arrow. Both flags are set first so the timer stops and its onFinish cannot also
        // open a pause screen. Then it speaks the pause cue with this exercise's name and replaces
        // the screen with Pause_6, with no transition animation.
        left.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            isPaused = true;
                                                            isCanceled = true;

                                                            if (sharedPref.getBoolean("voz", true)) {
                                                                String voz = getResources().getString(R.string.pausa);
                                                                String exercise = ejercicioName;
                                                                ttsManager.initQueue(voz + exercise);
                                                            }
                                                            Intent i = new Intent(MainActivity6.this, Pause_6.class);
                                                            startActivity(i);
                                                            overridePendingTransition(0, 0);
                                                            finish();
                                                        }
                                                    }
        );
        final ImageView right = (ImageView) findViewById(R.id.right);
        // Forward arrow. It follows the same steps as the back arrow, but it announces
        // ejercicioNext and goes to Pause_7, the same target used when the countdown ends.
        right.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             isPaused = true;
                                                             isCanceled = true;

                                                             if (sharedPref.getBoolean("voz", true)) {
                                                                 String voz = getResources().getString(R.string.pausa);
                                                                 String exercise = ejercicioNext;
                                                                 ttsManager.initQueue(voz + exercise);
                                                             }
                                                             Intent i = new Intent(MainActivity6.this, Pause_7.class);
                                                             startActivity(i);
                                                             overridePendingTransition(0, 0);
                                                             finish();
                                                         }
                                                     }
        );
        ImageView close1 = (ImageView) findViewById(R.id.buttonClose);
        // The close button opens the exit confirmation and pauses the exercise while the dialog is
        // shown.
        close1.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          new DialogCerrarRutina(MainActivity6.this);
                                          gifImageView.stopAnimation();
                                          isPaused = true;
                                      }
                                  }
        );
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise, then offers a plain-text share through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {

                                     @Override
                                     public void onClick(View v) {
                                         gifImageView.stopAnimation();
                                         isPaused = true;
                                         Intent intent = new Intent(Intent.ACTION_SEND);
                                         intent.setType("text/plain");
                                         intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                                         startActivity(Intent.createChooser(intent, "Share with"));
                                     }
                                 }
        );
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so the decreasing progress drains from the opposite side
        // of the default direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is set up before the first timer starts, because the handlers above call initQueue
        // on ttsManager.
        ttsManager.init(this);
        final int countdownTime = duration * 1000;
        // The initial countdown uses 100 ms ticks. The label shows whole seconds left by integer
        // division (34999 ms shows 34), and the progress is millisUntilFinished / (duration * 10):
        // with a 35 s duration, 35000 / 350 = 100 at the start, falling to 0 at the end.
        timer = new CountDownTimer(countdownTime, 100) {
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
        };
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever the value of
        // isPaused.
        gifImageView.startAnimation(); // para que siempre continue el gif al comenzar de nuevo
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It shows the exit dialog and pauses, in the same
     * way as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the countdown reaches zero with neither flag set. It empties the bar, plays a
     * whistle if the "pito" preference is on (default true), and speaks the next exercise if "voz"
     * is on. It then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(voz + exercise);
        }

        Intent i = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner ad with a request that registers DEVICE_ID as a test device. The
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    /**
     * Banner pause and resume follow the activity lifecycle. The null checks cover calls made
     * before onCreate has assigned the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Cancels the countdown so that a timer still running cannot call onCountdownFinish and
        // open Pause_7 after this screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation shown from the close button and from back. The dialog pauses nothing
     * itself; its callers set isPaused before or after creating it.
     */
    private class DialogCerrarRutina {

        // Metodo Constructor de la clase
        private DialogCerrarRutina(Context context) {
            //1. Creamos un objeto dialogo asociado a la actividad principal, y le aplicamos una serie de configuraciones
            final Dialog dialog = new Dialog(context);
            //2. Ocultamos el titulo por defecto
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //3. Indicamos que el dialogo se puede cerrar, llamando al metodo dismiss(),
            //   pulsando fuera del area del dialogo, o pulsando el boton "back" del telefono
            dialog.setCancelable(true);
            //4. Indicamos el color de fondo, en este caso transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //5. Indicamos el layout XML a asociar a este dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The three controls come from the dialog's own layout, so they are looked up through
            // the dialog and not through the activity.
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing with the close icon or the continue button leaves the exercise paused.
            // Resuming still needs the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the cancel flag so no pending timer callback can navigate.
                    // finishAffinity then closes this activity and those below it in the same
                    // task, and the workout's overview screen is started in their place.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is shown from inside the constructor, so creating the object is all that
            // callers need to do.
            dialog.show();
        }
    }
}
