/*
 * Runs a 35-second rest countdown that leads into the next exercise screen of a fixed workout
 * sequence. The screen shows the upcoming exercise's title, an animated GIF loaded from assets, a
 * progress bar and the whole seconds left. When time runs out it plays a whistle and speaks the
 * exercise name, depending on stored preferences, then opens MainActivity9 and closes the task's
 * stack. The buttons and the timer share the isPaused and isCanceled flags: the timer checks them
 * on each tick and in onFinish, and continue builds a fresh timer from timeRemaining. The left and
 * right arrows jump straight to MainActivity8 or MainActivity9, and close or back ask for
 * confirmation before leaving the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity{

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID ="909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that pauses, covers or leaves the screen; only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user navigates away (left, right, or leaving through the dialog), so a timer
     * still running stops on its next tick and its onFinish does nothing.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that was not paused; the continue button resumes from
     * this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    /**
     * Length of the rest in seconds; it also scales the progress bar, including after a resume.
     */
    private int duration;

    /**
     * ejercicioName is spoken on finish and on the right arrow, and ejercicio0Name on the left
     * arrow; the other three strings are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the info dialog pauses the countdown; only the continue button resumes
                // it.
                new DialogInfoClases5Nivel3Entreno1(Pause_9.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z37);
        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";



        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView =(GifImageView)findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory; if it throws IOException, the view is left
            // without an image and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imgE9 = (ImageView)findViewById(R.id.ejer9);
        // Tints the ejer9 marker with colorRojo.
        imgE9.setImageResource(R.drawable.ic_ejercicios);
        imgE9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //ELEGIR LA IMAGEN DE LA CLASE x (NUMEROS)
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });



        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Load settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is 35 seconds, so the timer below runs for 35000 ms and ticks every 100 ms.
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains in the opposite direction from its layout.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // Init tts
        ttsManager = new TTSManager();
        // Must be initialised before any of the speech calls in the handlers below.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer stops itself on its next tick once a pause or cancel flag is set. This
                // is the only way the pause buttons stop it, so a tick can still fire up to 100 ms
                // after the flag changes.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf( millisUntilFinished / 1000));
                    // Maps the time left onto 100 down to 0: with 35 s, 17500 ms gives 17500 / 350
                    // = 50, while the text shows 17500 / 1000 = 17.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that runs out while the screen is paused or after the user has left must
                // not open the next exercise.
                if (isPaused || isCanceled) return;
                // Sound and awaiting tts
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Unlike the arrow buttons, which only finish this activity, running out finishes
                // every activity below this one in the task, so back from MainActivity9 does not
                // return here.
                finishAffinity();
            }
        }.start();


        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like back, close opens the confirmation dialog and pauses; dismissing the dialog
                // leaves the countdown paused.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Pauses first, then shares the app's store address as plain text through the
                // system chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming from the last tick's value gives back the time between that tick and
                // the moment the pause flag stopped the timer.
                long mRemaining = timeRemaining;

                if (countDownTimer != null) {
                    // Makes sure the old timer cannot still tick or finish alongside the new one.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(mRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf( millisUntilFinished / 1000));
                            // duration is still the full 35 s here, so the progress keeps one
                            // scale: 12000 ms left gives 12000 / 350 = 34.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // This repeats the first timer's finish: the whistle, then the spoken
                        // name, then the jump to MainActivity9 with the stack cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Awaiting tts
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that the timer stops and its onFinish cannot start a
                // second screen after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Only this activity is finished, so the rest of the back stack stays.
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even when the countdown is still
        // paused.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /** Confirmation dialog for leaving the routine */
    private class DialogCerrarRutina {

        /**
         * Building the dialog also shows it; the object is not kept, and its effects come only
         * through the button handlers.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and the continue button both just dismiss, so the routine
                    // stays paused until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the flag keeps the paused timer, if it still ticks, from going on to
                    // the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Starts the workout overview screen after finishing this one; the finish
                    // takes effect only after this handler returns.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class));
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


    @Override
    public void onBackPressed() {
        // Back is overridden to ask for confirmation instead of closing the screen, and it pauses
        // the countdown while the dialog is open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and loads the bottom banner request; the listener callbacks are empty, so loading or
     * closing an ad changes nothing on this screen.
     */
    private void setUpBottomBanner() {
        // setup Adview

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
            // Forwards the activity's lifecycle to the banner; the null checks guard against calls
            // before onCreate has assigned it.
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
        // Stops the timer so that no tick or onFinish touches views or opens MainActivity9 after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }

}
