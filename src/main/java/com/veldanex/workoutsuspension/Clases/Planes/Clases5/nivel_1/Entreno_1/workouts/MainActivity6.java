/*
 * Runs one timed exercise screen. It loads the exercise GIF from assets, starts a 35-second
 * countdown that updates a seconds label and a rotated progress bar, and speaks cues through
 * TTSManager when the "voz" preference is on. The pause, continue, info, share and close controls
 * share the isPaused, isCanceled and timeRemaining fields with the timer callbacks. A running
 * timer is never stopped directly; it cancels itself on its next tick once a flag is set.
 * Finishing the countdown or tapping right opens Pause_7, tapping left opens Pause_6, and the
 * close dialog can leave for Clase5Nivel1Entreno1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager=null;
    /**
     * When true, each timer tick cancels that timer instead of updating the UI. It stays true
     * until the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the navigation and exit actions so that a timer still pending neither ticks nor fires
     * onCountdownFinish after the screen has moved on.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button
     * restarts from this value. It starts at 0 and only a tick sets it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It is multiplied by 1000 for the timer length and by 10 for the
     * progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo= findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise. Nothing here resumes it, so the
                // user has to tap continue afterwards.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel1Entreno1(MainActivity6.this);
            }
        });

        ejercicioName= getResources().getString(R.string.z73);
        ejercicioDesc= getResources().getString(R.string.Desc_z73);
        ejercicioGif= "z73.gif";
        ejercicioVideo="CfPpScpPQVc";
        ejercicioNext= getResources().getString(R.string.z102);

        ImageView imageView=findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

       gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Local copies of the exercise fields that the info click listener below puts into the
        // detail Intent.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String  video = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isPaused before leaving, so the countdown cancels itself while the detail
                // screen is shown. onStart restarts the GIF on return, but the timer waits for the
                // continue button.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent=new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif); // here sending only name of image
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, so the timer runs 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the exercise is paused, so repeated taps cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last recorded timeRemaining, because a
                // paused timer cancels itself on its next tick and cannot be restarted. A timer
                // still running is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks the resume cue. The "voz" preference defaults to true when it has never
                // been set.
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and stops the GIF. The timer sees isPaused on its
                // next 100 ms tick and cancels itself, leaving timeRemaining at the last value it
                // recorded.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer cancels on its next tick and
                // its onFinish cannot also navigate to Pause_7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text =getResources().getString(R.string.pausa);
                    String ejercicio =ejercicioName;
                    // Announces the pause prompt followed by the current exercise name, because
                    // left leads to Pause_6 rather than on to the next exercise.
                    ttsManager.initQueue(text+ejercicio);
                }
                Intent i = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(i);
                // Switches screens with no transition animation. finish() then removes this screen
                // from the back stack, so Back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text =getResources().getString(R.string.pausa);
                    String ejercicio =ejercicioNext;
                    // Announces the next exercise. The path, Pause_7, is the same one
                    // onCountdownFinish takes when time runs out.
                    ttsManager.initQueue(text+ejercicio);
                }
                Intent i = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses. Dismissing the dialog leaves isPaused
                // true, so the timer stays stopped until continue is tapped.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is flipped by 180 degrees, so as progress falls it empties from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts. The button handlers above call
        // ttsManager.initQueue, so they depend on this field being set by the time a user can tap.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer is created last, once progressBar, textView and ttsManager exist,
        // because every tick writes to the views.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining milliseconds onto 0–100. For example, 35000 / 350 = 100,
                    // 17500 / 350 = 50 and 349 / 350 = 0. The label shows whole seconds, so 17500
                    // displays as 17.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set; otherwise reaching zero
            // moves on to Pause_7.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again. The countdown is governed
        // by isPaused, not by the lifecycle.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the same exit confirmation as the close button
        // and pauses the exercise.
        new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar explicitly because it is left at whatever value the last tick wrote.
        progressBar.setProgress(0);
        // Plays the whistle unless the "pito" preference has been turned off. It defaults to true.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String text =getResources().getString(R.string.pausa);
            String ejercicio =ejercicioNext;
            ttsManager.initQueue(text+ejercicio);
        }
        // Completing the exercise moves on to Pause_7 and finishes this activity, mirroring the
        // right button.
        Intent i = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Its buttons act on the
     * enclosing activity's isCanceled field and lifecycle.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context ctx){
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or an outside tap. Like the
            // close and continue buttons, that leaves the exercise paused.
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
                    // Marks the exercise canceled so any pending tick cancels the timer and
                    // onFinish cannot open Pause_7. finishAffinity then closes this activity and
                    // the ones below it in the task before the plan screen is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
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
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner request is built.
     */
    public static final String DEVICE_ID =
            "YOUR_TEST_DEVICE_ID";


    private void setUpBottomBanner() {
        // Requests a banner ad for the bottom AdView. The listener attached below has empty
        // callbacks, so ad load and close events change nothing on screen.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the AdView so the banner follows the
        // screen's lifecycle.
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
        // Cancels the timer so no tick or onFinish can touch views or start activities after this
        // screen is destroyed. It is then released along with the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
