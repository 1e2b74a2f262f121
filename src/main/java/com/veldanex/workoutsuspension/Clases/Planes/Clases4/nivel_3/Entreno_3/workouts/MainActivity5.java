/*
 * Drives a single timed exercise of a workout. It shows the exercise title, its GIF from assets, a
 * 20-second countdown and a bottom banner ad, then passes control to the next pause screen. Every
 * click handler and both countdown instances share the isPaused and isCanceled flags. Handlers
 * just flip the flags, and whichever timer is running cancels itself on its next tick, so a pause
 * is only recorded through timeRemaining. Continue builds a new timer from that saved value, and
 * the arrows, a natural finish and the exit dialog each end the screen by different routes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.Clase4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.DialogInfoClases4Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Length in seconds. It sets both the first timer's start (duration * 1000) and the progress
     * divisor (duration * 10).
     */
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * True from any pause, info, detail, share or close action until Continue runs. Continue
     * refuses to act while it is false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrows and the exit dialog. Continue clears it again, so it blocks finish
     * navigation only until the next resume.
     */
    private boolean isCanceled = false;
    /**
     * Refreshed on every live tick. A resumed timer starts from here, so time spent paused is not
     * counted.
     */
    private long timeRemaining = 0;

    /**
     * Filled in onCreate and read later by the arrow and finish handlers for the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Added as a test device when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog after stopping the GIF and pausing the countdown.
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno3(MainActivity5.this);
            }
        });

        // The current exercise comes from string resources, while its GIF file name and video id
        // are fixed strings. ejercicioNext is the name of the exercise announced when moving on.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif  = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored: the GIF stays empty and the screen otherwise
        // works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies read by the detail-screen click handler below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView img = findViewById(R.id.ejer5);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Pauses and opens the detail screen with title, description, GIF name and video id as
        // extras.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "20";
        // Parses the fixed text "20", so duration is 20 and the first timer runs 20000 ms.
        duration = Integer.parseInt(time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous instance, if any, before starting a new one, so two timers
                // never update the views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled one is not restarted. Its length is
                // whatever was left at the last tick, for example 13400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The fraction of time left as a whole number from 100 down to 0. For
                            // example, 13400 / 200 gives 67.
                            int percentageRemaining = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(percentageRemaining);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Stops a timer that ran out after a pause or cancel from advancing the
                        // workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the continue cue unless "voz" was stored as false; a missing value counts
                // as true.
                if(sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the GIF and the flag change here. The next tick sees isPaused and cancels
                // the timer.
                gifImageView.stopAnimation();

                // Voz pausa
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView imageViewAtras = findViewById(R.id.left);
        imageViewAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes sure the old timer neither ticks on nor reaches
                // onCountdownFinish after this screen is replaced.
                isPaused = true;
                isCanceled = true;

                // Voz pausa
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // Announces the pausa string plus this exercise's own name before opening
                    // Pause_5.
                    ttsManager.initQueue(pause + ejercicioName);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imageViewAdelante = findViewById(R.id.right);
        imageViewAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skipping forward goes to the same screen as a natural finish, Pause_6, while
                // going back goes to Pause_5.
                isCanceled = true;

                // Voz pausa
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pause + ejercicioNext);
                }
                // Opens Pause_6 without a transition and finishes, so this screen is not left on
                // the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit dialog and pauses the countdown while it is open.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShared = findViewById(R.id.buttonShare);
        imageViewShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses, then offers a fixed store link through the system share chooser as plain
                // text.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // to revert the progress bar, set its rotation to 180.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Built after all listeners are in place. Every listener that uses it runs later, on a
        // click.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts right away, from 20000 ms with a 100 ms tick interval.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int percentageRemaining = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(percentageRemaining);
                    timeRemaining = millisUntilFinished;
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
        // Starts the GIF each time the screen becomes visible, without changing the pause state of
        // the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF when the screen is hidden; the countdown is left unchanged.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen: it opens the exit dialog and pauses instead.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog, and no reference to the object is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView icon_delete = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            icon_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the timer as cancelled before leaving so a late onFinish cannot open
                    // Pause_6.
                    isCanceled = true;
                    dialog.dismiss();
                    // Clears this activity and those below it in the task, then starts the plan
                    // screen as a new entry.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase4Nivel3Entreno3.class);
                    startActivity(i);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            // Shown from inside the constructor, so creating the object is enough to display it.
            dialog.show();
        }
    }

    /**
     * Runs only when a countdown reaches zero without being paused or cancelled; plays the whistle
     * and announces the next exercise before moving to Pause_6.
     */
    private void onCountdownFinish(){

        // Drops the bar to zero, since the last tick may have left it at a small value such as 0
        // or 1.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" was stored as false.
        if(sharedPref .getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz pausa
        if(sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pause + ejercicioNext);
        }

        // finish after starting the pause screen keeps a completed timer screen off the back
        // stack.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the banner with the test device set. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes resume on to the banner when the view exists.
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
        // Cancels the timer on destroy so it cannot tick or navigate once the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
