/*
 * Runs one timed exercise step of a workout: it shows a looping GIF from assets, counts down 35
 * seconds on a text view and a progress bar, and when time runs out it whistles, speaks the next
 * exercise's name and opens Pause_11. The flags isPaused and isCanceled are read on every timer
 * tick, and setting either one makes the running timer cancel itself on its next tick. Resuming
 * builds a fresh timer from the last stored timeRemaining. The left and right arrows jump straight
 * to Pause_10 or Pause_11. The close button or Back opens a confirmation dialog that can leave to
 * Clase5Nivel1Entreno14, and a bottom ad banner follows the activity's resume, pause and destroy
 * calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.Clase5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.DialogInfoClases5Nivel1Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_14.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ConstantConditions")
public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Rotated 180 degrees in onCreate, so it draws from the opposite end as its progress value
     * falls from 100 toward 0.
     */
    private ProgressBar progressBar;

    //Texto del contador
    private TextView textView;

    //Voz
    private TTSManager ttsManager = null;

    //GIF
    private GifImageView gifImageView;

    /**
     * Set by every control that stops the exercise; the continue button acts only while this is
     * true, so pausing must come before resuming.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the activity is being left (arrows or the dialog's exit), so a late tick or
     * onFinish cannot start onCountdownFinish a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick, used as the length of the timer built on
     * resume; it stays 0 until a tick has stored a value.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; both the first timer (duration * 1000 ms) and the progress
     * scaling (duration * 10) depend on it.
     */
    private int duration;

    private AdView mBottomBanner;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exercise info dialog pauses the step; the running timer is not cancelled
                // here but stops itself on its next tick because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(MainActivity10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        String titu;
        String des;
        String gifName;
        String videoId;

        titu = ejercicioName;
        des = ejercicioDesc;
        gifName = ejercicioGif;
        videoId = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer10);
        img.setImageResource(R.drawable.ic_tool_8);

        //TEXTOS
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the step first, so the countdown does not run out while
        // the user reads the description.
        layout.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity10.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);

                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which makes the first timer 35000 ms long.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView siguiente = (ImageView) findViewById(R.id.continuar);
        siguiente.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated taps cannot stack extra timers on a running
                // one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any old timer is cancelled before the replacement is assigned, so only one timer
                // is left driving the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Create countdown and timer and start it
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a 0 to 100 range: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees a pause or cancel stops this timer; timeRemaining
                            // keeps the value from the last tick that ran.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the transition when the timer ends after a pause or cancel, so
                        // only an uninterrupted countdown leads on to Pause_11.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // Only the flag is set here; the timer stops itself on its next tick.
                isPaused =true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PASAR A EJERCICIO Pause_10

                isPaused = true;
                // Marks the step as cancelled before leaving, so the timer still running cannot
                // call onCountdownFinish after this activity is gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String speechNext = ejercicioName;
                    // The spoken text is the pausa string with the current exercise's name added
                    // to its end.
                    speech = speech + speechNext;
                    ttsManager.initQueue(speech);
                }
                Intent siguiente = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // Finishing removes this step from the back stack, so Back from the next screen
                // does not return to a stale countdown.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PASAR A EJERCICIO Pause_11

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa);
                    String speechNext = ejercicioNext;
                    // Here the next exercise's name is spoken, matching what onCountdownFinish
                    // says when time runs out.
                    speech = speech + speechNext;
                    ttsManager.initQueue(speech);
                }
                Intent siguiente = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Cerrar = (ImageView) findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens and the step is paused; closing it without exiting leaves
                // isPaused true, so the user must tap the continue button to resume.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR DATOS
        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the step so the countdown does not expire while the share chooser
                // is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // The listeners above use ttsManager, but none can run before onCreate returns, so setting
        // it up here is early enough.
        ttsManager.init(MainActivity10.this);

        // Create countdown and timer and start it
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows as 34.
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
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even if the step is still
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation in the same dialog as
        // the close button.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called only from a timer's onFinish when the step was neither paused nor cancelled; it leads
     * to the same Pause_11 screen as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa);
            String speechNext = ejercicioNext;
            speech = speech + speechNext;
            ttsManager.initQueue(speech);
        }
        Intent siguiente = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Built and shown as a side effect of its constructor; the dialog has no title and a
     * transparent background, and it can be cancelled by tapping outside it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so no pending tick or finish can move on to Pause_11
                    // while the app is closing.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task before
                    // Clase5Nivel1Entreno14 is started as the only screen.
                    finishAffinity();
                    Intent mainIntent = new Intent( getApplicationContext(), Clase5Nivel1Entreno14.class);
                    startActivity(mainIntent);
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
    private void setUpBottomBanner() {
        // Builds an ad request that names DEVICE_ID as a test device and loads it into the bottom
        // banner once, from onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The null check covers the case where the banner view was not found in the layout.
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
        // Cancelling here keeps a timer from ticking into views or starting a new screen after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
