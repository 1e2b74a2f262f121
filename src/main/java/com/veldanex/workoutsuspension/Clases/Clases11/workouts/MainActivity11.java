/*
 * Runs one timed exercise step of a workout: it shows the exercise title and looping GIF, counts
 * down 40 seconds on a text label and a progress bar, and then moves on to the next pause screen.
 * The countdown and the controls share the isPaused and isCanceled flags. Controls only set the
 * flags, and the running timer reads them on each tick and stops itself. The continue control
 * builds a new timer from timeRemaining, the last value a tick recorded. The left and right
 * controls, the end of the countdown and the exit dialog each start another activity and finish
 * this one, with spoken announcements while the "voz" preference is on.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases11.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Created in onCreate just before the first timer starts. The click handlers that queue speech
     * run only after onCreate returns, so they see it set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the starting milliseconds and is also the divisor in
     * the progress formula, so changing it rescales both together.
     */
    private int duration;
    /**
     * Set by the info, pause, close, share and back actions and by the left/right moves. Cleared
     * only by the continue control.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving the screen (left, right, exit). Like isPaused, it makes the next tick
     * cancel the timer and makes onFinish return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and 0 before any tick. The continue
     * control starts its new timer from this value, which can be up to one 100 ms tick older than
     * the moment of pausing.
     */
    private long timeRemaining = 0;
    /**
     * Fixed in onCreate. ejercicioName is spoken when moving back and ejercicioNext when moving
     * forward.
     */
    String ejercicioName, ejercicioDesc,ejercicioGif, ejercicioVideo, ejercicioNext;

    // Banner Ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        // Asset file name. It is read from the assets folder below and also passed to the detail
        // screen.
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z23);

        ImageView imageBack = (ImageView) findViewById(R.id.image);
        imageBack.setImageResource(R.drawable.clases_11);

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory and hands the bytes to the view. If the asset cannot be
        // opened or read, the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // don't load the gif then
        }

        // Final copies captured by the info click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView image = (ImageView) findViewById(R.id.ejer11);
        image.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the exercise detail pauses the countdown. Coming back does not resume it; the
        // user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity11.this,DetailActivityClases.class);

                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);

                startActivity(intent);
            }
        });

       // Timer
       sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
       // The length is the literal 40 seconds, whatever the preferences just loaded contain.
       duration = Integer.parseInt("40");

       ImageView imagenInfoClases11 = (ImageView) findViewById(R.id.buttonInfoClases);
       imagenInfoClases11.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               gifImageView.stopAnimation();

               isPaused = true;

               // The reference is not kept. Setting isPaused lets the running timer stop on its
               // next tick.
               DialogInfoClases11NoEquip infoclases11 = new DialogInfoClases11NoEquip(MainActivity11.this);
           }
       });

       // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above.
        setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume only acts from a paused state, so pressing it while running does not
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer so two timers never update the same views. A paused
                // one may already have cancelled itself.
                if (timer != null) {
                    timer.cancel();
                }
                // Example: paused with 23,456 ms recorded at the last tick, the new timer runs
                // from 23,456 ms with 100 ms ticks.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops a timer directly. The pause flags are checked here
                        // and at the start of onFinish, so the timer cancels itself on its next
                        // tick, up to 100 ms after the pause. Until then the text and bar can still
                        // change once.
                        if (!isPaused && !isCanceled) {
                            // Update TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate progress
                            int progress =(int)( millisUntilFinished / (duration*10) );
                            // progress = millis / (duration * 10) = millis / 400 for 40 s. So
                            // 40,000 ms gives 100, 20,000 gives 50 and anything under 400 gives 0.
                            // The label above shows whole seconds rounded down, e.g. 39,999 ms
                            // shows 39.
                            progressBar.setProgress(progress);
                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown if it is paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a paused or abandoned screen from jumping to the next pause when
                        // the time runs out.
                        if (isPaused || isCanceled) return;
                        // Call a method to perform the desired action when countdown is finished
                        onCountdownFinish();
                    }
                };

                // Start the countdown
                timer.start();

                // Speech counts as on when the "voz" key has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = MainActivity11.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pausa MainActivity
        ImageView pause = findViewById(R.id.pausa);
        // Stops the GIF, speaks the pause phrase and sets the flag. The timer itself notices on
        // its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity11.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        // Pausa Anterior
        ImageView left = findViewById(R.id.left);
        // Moves back to Pause_11. The flags are set first, so the current timer stops and onFinish
        // cannot also navigate. The pause phrase is followed by the current exercise name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // La pausa
                    String pausa = MainActivity11.this.getResources().getString(R.string.pausa);
                    // Ejer. actual
                    String ejerciciosiguiente = ejercicioName;
                    // Suena la pausa y despues el ejercicio
                    ttsManager.initQueue(pausa + ejerciciosiguiente);
                }
                // Reemplaza la pagina
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero resource IDs turn off the transition animation, so the swap looks like a
                // single page.
                overridePendingTransition(0,0);
                // Finishing removes this screen from the back stack, so Back on the pause screen
                // does not return here.
                finish();
            }
        });

        // Pausa Siguiente
        ImageView right = findViewById(R.id.right);
        // Like the left control, but it goes to Pause_12 and names the next exercise, matching
        // what happens when the countdown runs out.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // La pausa
                    String pausa = MainActivity11.this.getResources().getString(R.string.pausa);
                    // Ejer. Siguiente
                    String ejerciciosiguiente = ejercicioNext;
                    // Suena la pausa y despues el ejercicio siguiente
                    ttsManager.initQueue(pausa + ejerciciosiguiente);
                }
                // Reemplaza la pagina
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        // Cerrar la rutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. The pause stays in place if the dialog is only
        // dismissed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muestra el dialogo de cierre
                DialogCerrarRutina CerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Comparte la app
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Pausing first keeps the countdown from running out while the share chooser is open.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the app's store link as plain text.
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });


        // Timer work Activity
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part sits at the opposite end from the default and
        // shrinks toward it as time runs down.
        progressBar.setRotation(180f);
        // onTick writes to both progressBar and textView, so they are looked up before the timer
        // is started.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40,000 ms, computed in int and widened to long afterwards.
        long milliss = duration * 1000;

        // Create a new CountDownTimer with the desired duration
        // This first timer starts automatically when the activity is created. It uses 100 ms
        // ticks, the same as the resume timer, and both share the same tick handling.
        timer = new CountDownTimer(milliss, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate progress
                    int progress =(int)( millisUntilFinished / (duration*10) );
                    // Same scale as the resume timer: 40,000 ms gives 100 and each 400 ms lowers
                    // it by one.
                    progressBar.setProgress(progress);
                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown if it is paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both flags clear here means the time ran out with no pause since the last
                // resume.
                if (isPaused || isCanceled) return;
                // Call a method to perform the desired action when countdown is finished
                onCountdownFinish();
            }
        };
        // Start the countdown
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, e.g. back from the detail screen,
        // even though the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden.
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor, and callers keep no reference.
     * As an inner class, it can set the activity's flag and finish it.
     */
    private class DialogCerrarRutina {

      private DialogCerrarRutina(Context context) {

           final Dialog dialog = new Dialog(context);

           dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
           // Back dismisses the dialog just like the dismiss-only buttons, leaving the countdown
           // paused.
           dialog.setCancelable(true);
           // ColorDrawable(0) is fully transparent, so only the dialog layout's own background
           // shows.
           ColorDrawable cd = new ColorDrawable(0);
           dialog.getWindow().setBackgroundDrawable(cd);
           dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

           ImageView cerrarrutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
           Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
           Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
           // Dismiss only. isPaused stays true, so the countdown stays stopped until continue is
           // pressed.
           cerrarrutina.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   dialog.dismiss();

               }
           });
           salir.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Exiting cancels the timer; only the tick and finish callbacks watch the flag.
                   // The dialog is then dismissed and this activity finishes.
                   isCanceled = true;
                   // Opens Clase11Activity, then dismisses the dialog before finish() so its
                   // window is closed along with the activity.
                   Intent intent = new Intent(getApplicationContext(), Clase11Activity.class);
                   startActivity(intent);
                   dialog.dismiss();
                   finish();
               }
           });
           // Also dismiss only, the same as the close icon.
           btn_continuar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   dialog.dismiss();

               }
           });


           dialog.show();

       }
   }

    /**
     * Back never leaves directly, because super is not called. It shows the exit dialog and pauses
     * instead.
     */
    @Override
    public void onBackPressed() {

        // Muestra el dialogo de cierre
        DialogCerrarRutina CerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // TimerFinish
    private void onCountdownFinish() {
        // The bar would otherwise keep the value from the last tick, so it is cleared here.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Same announcement as the right control: the pause phrase, then the next exercise.
        if (sharedPref.getBoolean("voz", true)) {
            // La pausa
            String pausa = MainActivity11.this.getResources().getString(R.string.pausa);
            // Ejer. Siguiente
            String ejerciciosiguiente = ejercicioNext;
            // Suena la pausa y despues el ejercicio siguiente
            ttsManager.initQueue(pausa + ejerciciosiguiente);
        }


          // Ends the same way as the right control: Pause_12, no transition animation, and this
          // activity finished.
          Intent intent = new Intent(this, Pause_12.class);
          startActivity(intent);
          overridePendingTransition(0,0);
          finish();
    }


    // BANNER

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device, so that device is served test ads.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad loading has no effect on the workout.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the banner view not being found in the layout.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from ticking or opening Pause_12 after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        // Releases the banner's resources.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
