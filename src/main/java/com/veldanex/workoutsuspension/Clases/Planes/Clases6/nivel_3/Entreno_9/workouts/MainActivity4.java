/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from the app assets, counts down a fixed 40 seconds with a progress bar and a seconds
 * label, then plays an optional whistle and spoken cue and replaces itself with the next pause
 * screen. The CountDownTimer callbacks and the click handlers share the isPaused, isCanceled and
 * timeRemaining fields. Handlers that suspend the step set isPaused, the running timer cancels
 * itself on its next tick, and continue builds a fresh timer from the last saved remaining time.
 * The preferences "voz" and "pito" turn the spoken cues and the whistle on or off.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_9.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    /**
     * Created only near the end of onCreate; the handlers that speak can only run after that, once
     * the user taps.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    /**
     * Total exercise length in seconds; the tick code also uses it, times 10, as the divisor that
     * turns remaining milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    /**
     * Read on every tick, so setting it stops the countdown at the next tick (within about 100 ms)
     * rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when the screen is being left, so a timer that reaches zero afterwards does not open a
     * second pause screen through onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue restarts the countdown from this
     * value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;


    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;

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

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(MainActivity4.this);
            }
        });

        // The exercise data is fixed here and reused by the title, the detail screen extras and
        // the spoken cues; ejercicioNext is the upcoming exercise that the right button and the
        // natural finish announce.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        // ejer4 stays a local view that only gets a tool icon, while ejer11 to ejer15 are hidden
        // in this layout.
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ejer4.setImageResource(R.drawable.ic_tool_8);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before animating; if the asset cannot be read, the
        // IOException is swallowed and the countdown still starts below with an empty animation
        // view.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }

        // Final copies let the anonymous listener below capture the current exercise values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoPain = findViewById(R.id.info);
        infoPain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is suspended through isPaused; on return, the user must tap
                // continue to resume it.
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });


        // Fixed schedule duration in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity4.this);
        // Parsing the constant gives 40 seconds; it is converted to milliseconds where the first
        // timer is built.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while the countdown is running are ignored.
                if (!isPaused) return;
                // Each tap starts a new timer and cancels any timer still running first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field: it holds the milliseconds left, while
                // MainActivity4.this.duration in the tick code below stays the 40-second total.
                long duration = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Update Progressbar and TextView
                            textView.setText("" + millisUntilFinished / 1000);
                            // Example with 40 s: the divisor is 400, so 40000 ms gives 100, 20000
                            // ms gives 50 and 399 ms gives 0, which makes the bar show the
                            // percentage of time left. Integer division truncates.
                            int progress = (int) (millisUntilFinished / (MainActivity4.this.duration * 10));
                            progressBar.setProgress(progress);
                            // Save the time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after a pause or a cancel does nothing, so the
                        // screen is not left while it is suspended.
                        if (isPaused || isCanceled) return;
                        // End of schedule, go to the next pause
                        onCountdownFinish();
                    }
                };

                timer.start();
                // Cues are spoken unless "voz" is stored as false; the default is true.
                if (sharedPref.getBoolean("voz", true)){
                    String Des_pausa2 = MainActivity4.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Des_pausa2);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here. The timer keeps counting until its next tick sees the
                // flag and cancels it, and timeRemaining keeps the value from that last tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String Des_pausa3 = MainActivity4.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Des_pausa3);
                }
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer neither updates the views nor calls
                // onCountdownFinish after this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String Des_pausa = MainActivity4.this.getResources().getString(R.string.pausa);
                    String ejer_siguiente = ejercicioName;
                    // The cue joins the pause text with the current exercise name before Pause_4
                    // is opened.
                    ttsManager.initQueue(Des_pausa + ejer_siguiente);
                }
                Intent intent = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String Des_pausa = MainActivity4.this.getResources().getString(R.string.pausa);
                    String ejer_siguiente = ejercicioNext;
                    ttsManager.initQueue(Des_pausa + ejer_siguiente);
                }
                // Goes to the same Pause_5 screen that a natural finish opens, announcing the next
                // exercise.
                Intent intent = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and suspends the countdown; if the dialog is dismissed
                // without exiting, the step stays paused until continue is tapped.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill run from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s times 1000 gives a first countdown of 40000 ms.
        long duration = this.duration * 1000;

        // Timer Countdown
        timer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Update Progressbar and TextView
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (MainActivity4.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // End of schedule, go to the next pause
                onCountdownFinish();
            }
        };

        // Starts as soon as the screen is created, with no need to tap continue first.
        timer.start();

    }

    /**
     * Shows the exit dialog as soon as it is constructed. Only the exit button ends the workout:
     * it sets isCanceled, clears this task's activities with finishAffinity and opens
     * Clase6Nivel3Entreno9. The close and continue buttons only dismiss the dialog and leave the
     * flags the caller set.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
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
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, whatever isPaused holds; the
        // countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it shows the exit dialog and suspends the countdown
        // instead of leaving the screen.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // End of schedule, go to the next pause
    private void onCountdownFinish(){
        // Clears the bar before the screen moves on to the pause screen.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" is stored as false.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String Des_pausa = MainActivity4.this.getResources().getString(R.string.pausa);
            String ejer_siguiente = ejercicioNext;
            ttsManager.initQueue(Des_pausa + ejer_siguiente);
        }
        // A natural finish always leads to Pause_5, the same screen as the right button.
        startActivity(new Intent(this, Pause_5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request carries the DEVICE_ID test-device constant and is loaded once, from
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the Banner Ad for callbacks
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
        // Lifecycle callbacks for resuming the Bottom Banner Ad.
        super.onResume();
        // mBottomBanner is assigned in onCreate, which runs before onResume, so this guard only
        // matters if that lookup found no view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Lifecycle callbacks for pausing the Bottom Banner Ad.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Lifecycle callbacks for destroying the Bottom Banner Ad.
        super.onDestroy();
        // Cancelling the timer here keeps its callbacks from updating views or starting the pause
        // screen after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
