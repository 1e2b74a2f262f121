/*
 * Runs one timed 40-second exercise inside a workout sequence: it shows the exercise title, an
 * animated GIF from assets and a countdown with text and a progress bar, then moves to a pause
 * screen when time runs out. A helper timer ticks every 100 ms, writes the remaining milliseconds
 * to timeRemaining, and cancels itself on the first tick after isPaused or isCanceled is set. That
 * is why the pause, info, share and close actions only flip those flags. The resume button
 * rebuilds the timer from timeRemaining. Leaving by the arrow buttons or by the countdown marks
 * the run canceled, may speak through TTS, opens a pause activity and finishes this one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" voice switch and the "pito" whistle switch;
     * both count as on when absent.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; the listeners that speak depend on it being set before any
     * click can arrive.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds; it scales both the first timer (seconds to milliseconds) and the
     * progress formula.
     */
    private int duration;
    /**
     * Set by every action that interrupts the exercise; the running timer checks it on each tick
     * and stops itself, and only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left, so a timer that is still ticking neither updates views
     * nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a tick; the resume button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;

    /**
     * The next exercise name is spoken when moving forward and the current one when moving back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    /**
     * AdMob test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and setting isPaused freezes the exercise while the info
                // dialog is open; it stays paused until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(MainActivity8.this);
            }
        });


        ejercicioName = this.getResources().getString(R.string.z37);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = this.getResources().getString(R.string.z32);


        ImageView imageViewFoto = (ImageView)findViewById(R.id.image);
        imageViewFoto.setImageResource(R.drawable.clases_05);

        TextView title_exercise = (TextView)findViewById(R.id.titulo);
        title_exercise.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; a failed read is swallowed and
            // setup continues with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies that the detail listener below captures.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView = (ImageView)findViewById(R.id.ejer8);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_button = (LinearLayout) findViewById(R.id.info);
        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the exercise title, description, GIF asset name and
                // video id under the keys titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40, so the first timer runs for 40000 ms.
        String durationStr = "40";
        duration = Integer.parseInt(durationStr);



        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        // listener boton continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer is not started beside one that is still
                // running.
                if (!isPaused) return;
                // The pause flags are cleared before the new timer starts so its first tick does
                // not cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last tick value; for example, a pause at 23400 ms resumes with a
                // 23400 ms countdown and a progress of 58.
                long startTime = timeRemaining;
                // The old timer is cancelled even if it already stopped itself on a paused tick.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update UI to show remaining time in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update progress bar
                            int progressValue = (int) ((millisUntilFinished) / (duration * 10));
                            // Integer division truncates the seconds text, so 39999 ms shows as 39
                            // and the final second shows 0.
                            progressBar.setProgress(progressValue);
                            // Update time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                       // Guard so that a countdown ending while paused or while leaving does not
                       // advance to the next screen.
                       if (isPaused || isCanceled) return;
                       onCountdownFinish();
                    }
                };
                timer.start();
                // Announces the resume only when the voice preference is on.
                if (sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        // listener boton pausar
        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

                // Only the flag changes here; the timer notices on its next tick and keeps
                // timeRemaining from its last update.
                isPaused = true;
            }
        });

        // listener left

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so the old timer stops and its onFinish
                // does nothing after this screen is replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String previous_exercise = ejercicioName;
                    ttsManager.initQueue(voz+previous_exercise);
                }
                // Goes back to the pause screen that comes before this exercise; the zero
                // transition removes the animation, and finish drops this activity from the back
                // stack.
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // listener right

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String next_exercise = ejercicioNext;
                    ttsManager.initQueue(voz+next_exercise);
                }
                // Skips ahead to the same pause screen the countdown reaches when it finishes.
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // listener boton cerrar
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog decides whether to quit; the exercise stays paused if the dialog is
                // dismissed.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // listener boton compartir
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String msg = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT,msg);
                sendIntent.setType("text/plain");
                // Shares a fixed text through the system chooser; the exercise remains paused
                // afterwards.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialized before the first timer starts and before any spoken action can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Integer multiplication: 40 * 1000 = 40000 ms.
        long startTime = duration * 1000;
        timer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside a tick is how a pause takes effect; the pause, info,
                    // share and close actions never cancel the timer themselves.
                    cancel();
                }else {
                    // Update UI to show remaining time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update progress bar
                    int progressValue = (int) ((millisUntilFinished) / (duration * 10));
                    // Milliseconds divided by duration * 10 (400 for 40 s) maps 40000 ms to 100
                    // and 20000 ms to 50, so the value drops by one every 400 ms.
                    progressBar.setProgress(progressValue);
                    // Update time remaining
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the close dialog instead.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless dialog on a transparent background inside its constructor, so
     * callers only create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just as the close and continue buttons do, leaving
            // the exercise paused.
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
                public void onClick(View v){
                    // Sets the cancel flag so the timer cannot advance, clears every activity of
                    // this task, then opens Clase5Nivel1Entreno5 as the new start.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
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


    private void onCountdownFinish() {
        // Set to zero explicitly because the last tick may leave the bar above 0.
        progressBar.setProgress(0);
        // whistle
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String voz = getResources().getString(R.string.pausa);
            String next_exercise = ejercicioNext;
            ttsManager.initQueue(voz+next_exercise);
        }

        // Same destination as the right arrow, opened with no transition animation; this screen is
        // then finished.
        startActivity(new Intent(this, Pause_9.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Setup Bottom ad banner.
     */
    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID marked as a test device; both listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so it stops ticking once the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
