/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from assets, and a countdown with a progress bar, and it speaks cues through TTSManager
 * when the "voz" preference allows. The countdown starts in onCreate and is paused and resumed
 * through the isPaused, isCanceled and timeRemaining fields, which the timer callbacks read on
 * each tick. When the countdown ends on its own, or the right arrow is tapped, the screen moves to
 * Pause_5; the left arrow moves to Pause_4, and in every case this activity finishes. A close
 * dialog can leave the whole routine, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * The ejercicio fields are filled once in onCreate; the name and next-exercise text are read
     * again later for spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; it sets both the first countdown's total (duration * 1000 ms)
     * and the divisor used for the progress value.
     */
    private int duration;
    /**
     * Set by every control that halts the exercise; a running timer sees it at its next tick and
     * cancels itself, and the play button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user is leaving the exercise, so a timer still running neither updates the
     * screen nor navigates when it finishes.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the play button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog halts the GIF and flags a pause, which cancels the
                // countdown at its next tick; resuming needs the play button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(MainActivity4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);



        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView ejerTitulo = findViewById(R.id.titulo);
        ejerTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On an IOException while reading the asset the catch block does nothing, so the screen
        // simply shows no animation.
        try {
            // Get Input gif file from assets folder
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejercicio4 = findViewById(R.id.ejer4);
        ejercicio4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicio = findViewById(R.id.info);

        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras "titulo", "desc", "gif" and "video" are what DetailActivityClases
                // receives; the GIF is passed as its asset file name, not as bytes.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The layout's ejer9 to ejer15 images are hidden for this exercise.
        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setVisibility(View.GONE);
        ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is always 25 here and the first timer runs 25000
        // ms.
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping play during a running countdown does not start
                // a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before being replaced, so only one timer writes to
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer resumes from timeRemaining and ticks every 100 ms; if the pause
                // came before any tick had stored a value, timeRemaining is still 0 and the new
                // timer starts from zero.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Share of the full duration left: with duration 25 the divisor is
                            // 250, so 25000 ms gives 100, 12500 ms gives 50 and anything under 250
                            // ms gives 0. The divisor comes from duration, not timeRemaining, so a
                            // resumed bar continues from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The first tick after a pause or cancel stops this timer;
                            // timeRemaining keeps the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Guard so an ending timer never navigates away after the user paused or
                        // left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true when absent, so spoken cues are on unless the preference
                // was stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                String go = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(go);
            }
            }
        });
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the timer stops itself at its next tick rather than
                // being cancelled here.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating so the running timer cancels on its next
                // tick and cannot reach onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.pausa);
                String name = ejercicioName;
                ttsManager.initQueue(pause + name);
            }
                Intent intent4 = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent4);
                // Zero transition animations make the switch to Pause_4 immediate; finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.pausa);
                String next = ejercicioNext;
                ttsManager.initQueue(pause + next);
            }
                // Same target as a natural end of the countdown through onCountdownFinish.
                Intent intent5 = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent5);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown, then the GIF and timer are paused; the dialog's continue
                // button only dismisses it, so resuming still requires the play button.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text store link through the system chooser, after pausing
                // the exercise.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end from its default drawing.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTSManager is created after the listeners are attached, but clicks are delivered only
        // after onCreate returns, so the listeners find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 = 25000 ms, computed in int and then widened to long.
        final long totalDuration = duration * 1000;

        // Initial timer; its callbacks mirror the ones the play button builds, so any change to
        // the tick or finish logic must be made in both places.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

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
        // Restarts the GIF whenever the activity becomes visible again, independent of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the close dialog and pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows a confirmation dialog as soon as it is constructed; callers create it with
     * new and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog noticeDialog = new Dialog(context);
            noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog just like the close and continue
            // buttons do, leaving the exercise paused.
            noticeDialog.setCancelable(true);
            noticeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            noticeDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);



            ImageView close = noticeDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = noticeDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = noticeDialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noticeDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so no remaining timer can navigate. finishAffinity
                    // closes this activity and those below it in the task with the same affinity,
                    // then Clase6Nivel1Entreno8 is started from the application context.
                    isCanceled = true;
                    noticeDialog.dismiss();
                    finishAffinity();
                    Intent intent4 = new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class);
                    startActivity(intent4);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noticeDialog.dismiss();
                }
            });

            noticeDialog.show();

        }

    }


    /**
     * Reached only from a timer's onFinish when neither flag is set; it empties the bar, plays the
     * whistle if "pito" (default true) allows, speaks the cue, and moves to Pause_5 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
        String pause = getResources().getString(R.string.pausa);
        String next = ejercicioNext;
        // The pause word and the next exercise name are joined with no separator, so any spacing
        // must come from the string resources.
        ttsManager.initQueue(pause + next);
        }
            Intent intent = new Intent(this, Pause_5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ads library.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity4.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and its overrides only call super, so it adds no
        // behaviour.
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
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, which runs before onResume.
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
        // The timer is cancelled so no later callback touches the views or starts Pause_5 after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
