/*
 * Runs one 40-second exercise of the workout, showing its title, an animated GIF read from the app
 * assets and a countdown shown both as whole seconds and on a progress bar. Every control that
 * covers or leaves the screen sets the shared isPaused flag, and the exit controls also set
 * isCanceled. A running timer checks both flags on each tick and cancels itself once either is
 * set, which leaves timeRemaining at its last value so the continue button can start a new timer
 * from there. When the countdown ends with neither flag set, or the right arrow is tapped, the
 * screen can whistle and announce the next exercise, then opens Pause_4 and finishes; the left
 * arrow opens Pause_3 instead.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the timer state shared by the click handlers, the timer callbacks and the lifecycle
 * methods, all of which run on the main thread.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Stopped by every handler that pauses the exercise, and restarted by continue and onStart.
     */
    private GifImageView gifImageView;
    /**
     * The exercise fields are set once in onCreate and are not changed afterwards.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, appended to the spoken text when moving forward.
     */
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both for the starting milliseconds and as the progress
     * divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Stays null until near the end of onCreate, but it is only read by click handlers and timer
     * callbacks, which run after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID= "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Cleared only by the continue button, so after any pause the timer stays stopped until
     * continue is tapped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's exit button; like isPaused it stops both onTick and
     * onFinish, so a late callback cannot navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;



    /**
     * Loads the exercise data, wires every control, then creates the TTS manager and starts the
     * first timer. progressBar and textView must be assigned before start(), because the timer
     * callbacks write to them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            // Pauses the exercise before showing the info dialog; constructing the dialog object
            // is the only call this handler makes to it.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno2 dialogInfoFullBody = new DialogInfoClases5Nivel2Entreno2(MainActivity3.this);}
        });

        // Fixed data for this exercise, with the next exercise's name taken from string resources.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imageView01 = findViewById(R.id.image);
        imageView01.setImageResource(R.drawable.clases_05);

        TextView TitejercicioName = findViewById(R.id.titulo);
        TitejercicioName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on IOException the catch is empty, so the view
        // stays blank and setup continues.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        // Local copies that the info listener captures, holding the values just loaded.
        String finalEjercicioName = ejercicioName;
        String finalEjercicioDesc = ejercicioDesc;
        String finalEjercicioGif = ejercicioGif;
        String finalEjercicioVideo = ejercicioVideo;


        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Pauses the exercise before opening the detail screen, so the countdown does not run
            // out while the user is reading.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this,DetailActivityClases.class);

                // The extras carry the title, description, GIF asset name and video value under
                // these four keys.
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);

                startActivity(intent);
            }
        });





        // Hides five unused icon slots in the shared layout.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);








        // Obtenemos una referencia al SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtenemos la duración del ejercicio
        duration = Integer.parseInt("40");

        // Must be assigned before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores taps while the timer is running, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();


                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer object before replacing the reference, so only one
                // timer is live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reanudar el contador de tiempo desde donde se detuvo
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Uses the same tick logic as the first timer in onCreate; the two copies must
                    // be changed together.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division scales the remaining time to a 0–100 range: with
                            // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                        }
                    }

                    public void onFinish() {
                        // A timer that was paused or cancelled must not move to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so the announcement is made unless it was
                // switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiterVal = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiterVal);
                }

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly: the next tick sees isPaused and
                // cancels it, and timeRemaining keeps the value from the last unpaused tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pauseVal = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pauseVal);
                }

                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        String finalEjercicioName1 = ejercicioName;
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Both flags are set before leaving, so any tick that arrives before onDestroy
                // cancels instead of navigating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String RestVal = getResources().getString(R.string.pausa);
                    // The spoken text is the "pausa" string followed directly by the current
                    // exercise's name.
                    String narra = RestVal + finalEjercicioName1;
                    ttsManager.initQueue(narra);
                }

                // Goes to the earlier pause screen. The right button and the natural end of the
                // countdown both go to Pause_4 instead.
                Intent intent = new Intent(MainActivity3.this,Pause_3.class);
                startActivity(intent);
                // Passing zero for both animations switches off the transition between the two
                // screens.
                overridePendingTransition(0, 0);
                // Removes this screen from the back stack, so going back from the pause screen
                // does not return here.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        String finalEjercicioNext = ejercicioNext;
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same shutdown sequence as the left arrow, except that it announces the next
                // exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String RestVal = getResources().getString(R.string.pausa);
                    String narra = RestVal + finalEjercicioNext;
                    ttsManager.initQueue(narra);
                }

                Intent intent = new Intent(MainActivity3.this,Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog's exit button leaves the screen; its other buttons just dismiss
                // it, and the exercise stays paused until continue is tapped.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise, then offers a fixed plain-text message through the system
                // share chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        // Obtenemos una referencia al ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite end as the progress value
        // drops.
        progressBar.setRotation(180);

        // Obtenemos una referencia al TextView
        textView = findViewById(R.id.timer);

        // Inicializamos el objeto TTSManager
        ttsManager = new TTSManager();
        // Initialized here, before the timer starts, so the first timer callback can already use
        // it.
        ttsManager.init(this);

        // Establecemos la cuenta regresiva
        long millisInFuture = duration * 1000;
        // Every 100 ms tick writes the text, the bar and timeRemaining.
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualizar el tiempo restante
                }
            }

            // Reached only if neither flag was set; otherwise the timer is left stopped without
            // navigating.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again, and onStop stops it when
        // the activity is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back shows the exit dialog and pauses the exercise instead of
        // closing the screen.
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds and shows the dialog entirely in its constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it in the same way as the
            // close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show around its edges.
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
                public void onClick(View view) {
                    // Stops any late timer callback before the task is cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this activity and the activities below it with the same affinity,
                    // then opens the plan screen as a new start.
                    finishAffinity();
                    Intent intent = new Intent(MainActivity3.this.getApplicationContext(), Clase5Nivel2Entreno2.class);
                    startActivity(intent);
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
     * Called only from a timer's onFinish when neither isPaused nor isCanceled is set.
     */
    private void onCountdownFinish() {
        // Establecemos el progreso en cero
        progressBar.setProgress(0);

        // The "pito" preference also defaults to true, so the whistle plays unless it was switched
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String RestVal = getResources().getString(R.string.pausa);
            String narra = RestVal + ejercicioNext;
            ttsManager.initQueue(narra);
        }



        // Same destination as the right arrow.
        Intent intent = new Intent(this,Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }






    private void setUpBottomBanner()
    {
        // Builds the request with the constant above passed to addTestDevice, then loads it into
        // the banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events cause no action.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }
            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The null checks guard the banner calls in the lifecycle methods.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the live timer so it cannot call onTick or onFinish after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
