/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF read from the assets and a 40-second countdown, then moves on to a rest screen. Every click
 * handler and timer shares two flags, isPaused and isCanceled. Handlers set them, and the running
 * timer checks them on each tick and stops itself. timeRemaining carries the last shown time into
 * the new timer that the continue button builds. When the countdown ends, or the user taps next or
 * back, the activity can whistle and speak, then opens a pause activity and finishes itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.DialogInfoClases11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Created near the end of onCreate, after the click handlers are registered; the handlers only
     * use it when tapped, which is after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; it sets the timer length and is also the base of the divisor
     * that turns remaining time into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, detail, share, close, back, next and the back key; only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by back, next and the exit dialog's leave button; continue clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0 and is what continue builds
     * its new timer from.
     */
    private long timeRemaining = 0;
    ImageView ejer8,ejer9,ejer10,ejer11, ejer12,ejer13,ejer14,ejer15;

    String ejercicioName,ejercicioGif,ejercicioDesc,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opens the info dialog and pauses; isPaused stays set until the continue button is
        // pressed.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases11 info = new DialogInfoClases11(MainActivity4.this);
            }
        });

        // These values fill the title, the GIF and the detail screen; ejercicioNext is only spoken
        // when moving on to the following exercise.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Hides five of the layout's ejer views for this exercise; ejer4 gets its own icon further
        // down.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        TextView titleView = findViewById(R.id.titulo);
        titleView.setText(ejercicioName);



        //Introducir datos en GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view. On IOException the
            // view stays empty and the rest of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //datos para la pantalla de detalle
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen, so on return the countdown stays
                // stopped until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Both settings read from here, voz for speech and pito for the whistle, default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds; the first timer below turns this into 40000 ms.
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //Al darle continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so tapping continue while running cannot start a second
                // timer alongside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue builds a new timer from timeRemaining instead of resuming the old one,
                // which is cancelled just above. isPaused must be cleared first, or the new timer
                // cancels on its first tick.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer checks the shared flags on each tick and cancels itself, so a
                        // pause takes effect within one 100 ms tick.
                        if (isPaused) {
                            cancel();
                        } else if (isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(temp);
                }
            }
        });

        //al darle pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF, speaks and sets the flag; the timer object is left for the
                // flag to stop, and timeRemaining keeps the value from its last tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(temp);
                }
                isPaused = true;
            }
        });

        //Al darle atrás
        ImageView backGif = findViewById(R.id.left);
        backGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer and makes its onFinish return early,
                // so it cannot open a second pause screen after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause word followed by the current exercise's name before going
                    // back.
                    ttsManager.initQueue(temp + name);
                }
                Intent mainIntent = new Intent(MainActivity4.this, Pause_4.class);
                MainActivity4.this.startActivity(mainIntent);
                // Passing zero for both animations switches screens without a transition, and
                // finish drops this screen from the back stack.
                MainActivity4.this.overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }
        });

        //Al darle siguiente
        ImageView nextGif = findViewById(R.id.right);
        nextGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as back but heads to Pause_5 and announces the next exercise, matching what
                // a finished countdown does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String temp = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(temp + next);
                }
                Intent mainIntent = new Intent(MainActivity4.this, Pause_5.class);
                MainActivity4.this.startActivity(mainIntent);
                MainActivity4.this.overridePendingTransition(0, 0);
                MainActivity4.this.finish();
            }
        });

        //botón para cerrar la actividad
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; choosing to stay leaves the countdown stopped
                // until continue.
                DialogCerrarRutina info = new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botón para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first keeps the countdown from finishing and navigating away while the
                // share chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                MainActivity4.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its value falls from 100 towards 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int millis = duration * 1000;
        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused) {
                    cancel();
                } else if (isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds truncated: 39950 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0..100. With 40 s the divisor is 400, so 40000 ms
                    // gives 100, 20000 gives 50 and 399 gives 0.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    // Recorded only on unpaused ticks, so continue resumes from the last time
                    // actually shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer ends silently; only an undisturbed countdown moves
                // on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible, without touching isPaused, so a
        // paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving, and pauses like the close button.
        DialogCerrarRutina info = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Ha acabado
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, so the bar is zeroed explicitly.
        progressBar.setProgress(0);

        // Whistle and speech are controlled separately by the pito and voz settings.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String temp = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(temp + next);
        }

        // Goes to the same rest screen as the next button, without a transition, and removes this
        // screen.
        Intent mainIntent = new Intent(MainActivity4.this, Pause_5.class);
        MainActivity4.this.startActivity(mainIntent);
        MainActivity4.this.overridePendingTransition(0, 0);
        MainActivity4.this.finish();
    }

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device, then loads it into the
        // banner; both listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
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


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner's own lifecycle is tied to the activity's: paused, resumed and destroyed
        // along with it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running countdown from ticking into views, or navigating, after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers only construct it. The
     * dialog can end the routine or just close.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancellable, so tapping outside dismisses it like the close button and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the user resumes with continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any timer from navigating afterwards. finishAffinity
                    // finishes this activity and those below it in the task with the same
                    // affinity, then Clase11Activity is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase11Activity.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: dismisses and leaves the countdown paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
