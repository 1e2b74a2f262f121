/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and its looping GIF,
 * counts 50 seconds down on a text view and a progress bar, and opens the Pause_8 screen when the
 * time runs out. The countdown and every button share two flags, isPaused and isCanceled. The
 * buttons only set these flags; the timer's tick reads them, cancels itself and keeps the last
 * remaining time in timeRemaining, which the resume button then uses to start a fresh timer.
 * Spoken prompts and a whistle depend on the 'voz' and 'pito' preferences, and a bottom ad banner
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Registered through addTestDevice on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * The countdown's onTick and onFinish read isPaused and isCanceled. Buttons set these flags
     * instead of calling the timer, so a stop takes effect on the timer's next tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Holds the milliseconds left at the last active tick, and the resume button starts its new
     * timer from this value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, set to 50 in onCreate. The progress formula uses it as well, so
     * a full run maps to values from 100 down to 0.
     */
    private int duration;

    private AdView mBottomBanner;

    /**
     * Exercise data for this screen. The name, description, GIF asset and video id go to the
     * detail screen, and ejercicioNext is spoken when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown. Only the resume
                // button starts them again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel3(MainActivity7.this);
            }
        });

        //Ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name. It is loaded from the assets folder below and also passed to the detail
        // screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z93);
        
        ImageView imageItem = findViewById(R.id.image);
        imageItem.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            //Cargamos el gif y lo iniciamos.
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory, because the GIF view takes its frames from a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Para necesita que sea 'final'.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Vídeo lauch
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout19 = findViewById(R.id.info);
        linearLayout19.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Leaving for the detail screen sets isPaused, so the timer stops on its next
                // tick. When the user comes back, it stays stopped until resume is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fifty seconds, so the first timer below runs for 50,000 ms.
        duration = Integer.parseInt("50");

        // Setting up the Ad ------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Acts only while paused, so tapping resume during a running countdown does not
                // stack a second timer on the first.
                if (!isPaused) return;

                //GIF START
                gifImageView.startAnimation();
                
                isPaused = false;
                isCanceled = false;

                // The old timer may still exist if no tick has run since the pause. Cancelling it
                // first keeps two timers from driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time. For example, with 23,400 ms left, the
                // first tick shows 23 and sets progress to 23400 / 500 = 46.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 50 this is millis / 500, so 50,000 ms gives 100,
                            // 25,000 ms gives 50 and anything under 500 ms gives 0.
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
                        // This fires only when the timer runs out without hitting the pause or
                        // cancel check. It moves forward to Pause_8, just as the right arrow does.
                        onCountdownFinish();               
                    }
                }.start();

                // Speaks only when the 'voz' preference is on; a preference that has never been
                // stored counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }

            }

        });

        // Stop GIF en pausa.
        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //GIF STOP
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });

        //Anterior ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer neither updates views
                // nor reaches onCountdownFinish, which would open a second pause screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anterio = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the pause text followed by this exercise's own name, while the
                    // right arrow announces the next exercise instead.
                    ttsManager.initQueue(anterio + next);
                }

                // The left arrow goes to Pause_7 and the right arrow goes to Pause_8. Both finish
                // this activity, so it does not stay on the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anterio = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(anterio + next);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Shows the exit dialog and pauses. If the user picks continue, isPaused stays
                // true and the countdown waits for the resume button.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // Compartir ------------------------------------------------------------------------------
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent =  new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Sends a store link as plain text through the system chooser. The flag set above
                // keeps the countdown stopped while the chooser is open.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // initialize view objects (XML)
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so its fill is drawn from the opposite side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // The click listeners above use ttsManager. They can only fire after onCreate returns, so
        // creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Widened to long before multiplying: 50 × 1000 = 50,000 ms.
        long durationInMillis = (long) duration * 1000;

        // The first countdown starts as soon as the screen is created, without waiting for a tap.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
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
                // A timer that was paused after its last tick can still reach its end. This check
                // keeps it from leaving the screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();              
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF animation; the countdown still follows isPaused and the resume
        // button.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Like the close button, it opens the exit dialog and
        // pauses.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and finish the activity. Constructing it
     * builds and shows the dialog at once, and the object is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            //personalizamos dialogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a tap outside dismisses it the same way as the
            // close and continue buttons; each of these leaves the workout paused.
            dialog.setCancelable(true); //Si se puede cancelar                                                                  // false = tiene que pulsar un botón
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //hace el layout transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); //Cierra el cuadro de diálogo
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cerrar ventana
                    isCanceled = true;
                    dialog.dismiss();
                    // isCanceled stops the timer's callbacks. finishAffinity then closes this
                    // activity and those below it in the task that share its affinity, and the
                    // plan screen is started afresh.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_3.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Continuar entrenando
                    dialog.dismiss(); //Cierra el cuadro de diálogo

                }
            });

            dialog.show(); //Muestra el cuadro de diálogo
        }

    }

    /**
     * This runs once, when a timer completes. The whistle plays first, then the optional
     * announcement of the next exercise, and then Pause_8 opens while this screen finishes.
     */
    private void onCountdownFinish() {
        
        // Sets the bar to 0 explicitly, since the last tick may have run with some time still
        // left.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the 'pito' preference is on, which it is by default.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String anterio = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(anterio + next);
        }

        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Funciones publicidad--------

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID added as a test device before loading the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Keeps the banner paused and resumed together with the activity.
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
        // Cancelling here stops the timer from touching views or starting another screen after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
