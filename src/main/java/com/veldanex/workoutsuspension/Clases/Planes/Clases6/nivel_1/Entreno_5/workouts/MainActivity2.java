/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF and a 40-second
 * countdown, then moves on when time runs out or the user skips. The timers and click handlers
 * share the isPaused, isCanceled and timeRemaining fields. Pausing only sets flags, and the
 * running timer cancels itself on its next tick; resume builds a fresh timer from the saved
 * timeRemaining. When the countdown ends, onCountdownFinish can whistle and speak the next
 * exercise, then opens Pause_3 and finishes, while the arrow buttons open Pause_2 or Pause_3
 * directly. The close icon and the back key open a dialog that can abandon the workout, and a
 * bottom banner ad follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action (info, pause, skip, close, back, share), and only the resume
     * button clears it. Timers test it on each tick and stop themselves when it is set.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the exercise, by the skip buttons or the dialog's exit. It keeps a
     * timer callback that arrives afterwards from running onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. The progress formula divides by duration * 10, so the bar reads
     * 0 to 100.
     */
    private int duration;
    /**
     * Milliseconds left at the last running tick. Resume restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoTool = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick. The
                // user continues with the resume button.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString( R.string.z15) ;
        ejercicioDesc = getResources().getString( R.string.Desc_z15 ) ;
        ejercicioGif = "z15.gif" ;
        ejercicioVideo = "SzlE8B9SV6U" ;
        ejercicioNext = getResources().getString( R.string.z78) ;

        ImageView ilustarcion = findViewById(R.id.image);
        ilustarcion.setImageResource(R.drawable.clases_06) ;

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName) ;
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // The whole GIF is read from assets into memory and handed to the view as bytes.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the exercise runs without animation
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8) ;

        // These are final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName ;
        final String desc =  ejercicioDesc  ;
        final String gif = ejercicioGif  ;
        final String video = ejercicioVideo ;

        LinearLayout buttonInfo = findViewById(R.id.info) ;
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity2.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40 seconds, so the first countdown starts from 40 * 1000 = 40000
        // ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonRestart = (ImageView) findViewById(R.id.continuar);
        buttonRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a pause, so tapping while the countdown runs cannot start a
                // second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may not have reached its cancelling tick yet, so it is cancelled
                // before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, while progress still divides by the full
                // duration. For example, a pause at 23400 ms resumes with the bar at 23400 / 400 =
                // 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Uses the same tick logic as the first timer. Each running tick refreshes
                        // timeRemaining, so a later pause can resume from there.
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
                }.start();

                // Voice cues default to on and stop only when the "voz" preference is false.
                if (sharedPref.getBoolean("voz", true)) {

                    String text3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text3);
                }
            }

        });

        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the info and share buttons, this one speaks a pause cue. It leaves
                // isCanceled false so resume continues the same exercise.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }

                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled keeps a pending onFinish from also running onCountdownFinish while
                // this screen is being left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName ;
                    ttsManager.initQueue(text + text2);
                }

                // Opens Pause_2 with no transition animation and finishes this screen, so it is
                // not kept in the back stack.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Speaks the next exercise and opens Pause_3, exactly as onCountdownFinish does,
                // so skipping ahead and timing out lead to the same screen.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext ;
                    ttsManager.initQueue(text + text2);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown stays paused whether the user leaves or continues from the dialog.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonInfoShare = (ImageView) findViewById(R.id.buttonShare);
        buttonInfoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The chooser covers the screen, so the exercise is paused first, like the other
                // overlays.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" ;
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the shrinking remaining-time value empties the bar from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached but before any of them can fire, because clicks
        // are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration2 = duration * 1000 ;

        countDownTimer = new CountDownTimer(duration2, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Shows whole seconds left and the percentage remaining. For example, 12750 ms
                    // displays 12 and sets progress to 12750 / 400 = 31.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside the tick is how a pause takes effect: the timer stops
                    // at its first tick after either flag is set.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or abandoned countdown never advances to the next screen from here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; the timer state is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops here; this method does not touch the countdown.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly. It opens the same close dialog as the close
        // icon and pauses the exercise.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's onFinish, after the pause and cancel flags were checked. It
     * empties the bar before leaving.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle defaults to on and stops only when the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext ;
            ttsManager.initQueue(text + text2);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID as a test device and loaded into the banner. Both
        // listener callbacks are empty, so load and close events change nothing.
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
        // The banner is paused and resumed together with the activity.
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
        // Cancelling the timer here stops ticks for a destroyed screen, and the banner is released
        // afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // A new dialog is built on every call. Its listeners use this activity's isCanceled
            // field and activity methods.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the close icon and the continue button
            // do, leaving the exercise paused.
            dialog.setCancelable(true);
            // A transparent background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The workout's start screen is then opened as a new
                    // entry.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
