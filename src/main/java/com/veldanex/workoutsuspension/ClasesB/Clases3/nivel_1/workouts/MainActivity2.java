/*
 * Runs one timed exercise of a workout: it shows the exercise's animated GIF from assets, counts
 * down 25 seconds on a text view and a progress bar, and then moves on to a pause screen. The
 * countdown state lives in isPaused, isCanceled and timeRemaining, which the click handlers set
 * and the timer callbacks read. Pausing lets the running timer cancel itself on its next tick, and
 * resuming builds a new timer from the saved remaining time. Voice prompts go through TTSManager
 * and the whistle through SoundPool, each gated by a preference that defaults to true. The arrows,
 * the end of the countdown and the exit dialog all set isCanceled or finish the activity, so no
 * later callback starts a second transition.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.DialogInfoClases3Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate; the click handlers run only after onCreate has
     * returned, so they find it set.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Exercise length in seconds; it is used both for the timer length (duration * 1000) and to
     * scale the progress bar (duration * 10).
     */
    private int duration;

    private ProgressBar progressBar;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * The timer does not stop when this is set; it cancels itself on its next tick, at most 100 ms
     * later.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is leaving, so that neither a late tick nor onFinish opens another
     * screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // Stops the GIF and flags a pause before showing the info dialog, so the countdown stays
        // halted until the resume button is pressed.
        ImageView btn_info = findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel1(MainActivity2.this);

            }
        });

        // The name and the description come from the same string resource; ejercicioNext is the
        // name spoken when the user moves on.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);


        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_03);

        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A failed asset read is swallowed, so the GIF view stays empty while the rest of the
        // screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise before opening the detail screen with the title,
                // description, GIF and video extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The shared layout has slots ejer9 to ejer15 that this exercise does not use, so they are
        // hidden.
        ImageView ejer9s = findViewById(R.id.ejer9);
        ejer9s.setVisibility(View.GONE);
        ImageView ejer10s = findViewById(R.id.ejer10);
        ejer10s.setVisibility(View.GONE);
        ImageView ejer11s = findViewById(R.id.ejer11);
        ejer11s.setVisibility(View.GONE);
        ImageView ejer12s = findViewById(R.id.ejer12);
        ejer12s.setVisibility(View.GONE);
        ImageView ejer13s = findViewById(R.id.ejer13);
        ejer13s.setVisibility(View.GONE);
        ImageView ejer14s = findViewById(R.id.ejer14);
        ejer14s.setVisibility(View.GONE);
        ImageView ejer15s = findViewById(R.id.ejer15);
        ejer15s.setVisibility(View.GONE);



        sharedPref =  PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);

        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView bu = findViewById(R.id.continuar);
        bu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it while the countdown runs does not start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long remainingTime = timeRemaining; // Tiempo restante guardado en milisegundos
                // The old timer is cancelled before the field is replaced, so only one timer
                // updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer at the end of onCreate; see there for
                        // the progress arithmetic.
                        if (!isPaused && !isCanceled) {
                            String strCountDown = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(strCountDown);
                            int st = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(st);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Código que se ejecutará cuando finalice el contador
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Pause only sets the flag; the running timer cancels itself on its next tick and keeps
        // the timeRemaining from the tick before.
        ImageView buPause = findViewById(R.id.pausa);
        buPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Left arrow: marks the exercise canceled, speaks the pause phrase with the current
        // exercise's name, and replaces this screen with Pause_2 without a transition animation.
        ImageView buLeft = findViewById(R.id.left);
        buLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right arrow: like the left arrow, but it speaks ejercicioNext and goes to Pause_3, the
        // same screen the countdown reaches when it runs out.
        ImageView buRight = findViewById(R.id.right);
        buRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The close button and the back key both open the exit dialog and pause the exercise.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Rotated 180 degrees, so the bar shrinks from the other side as progress falls toward 0.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 25 this is 25000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String strCountDown = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(strCountDown);
                    // The divisor is duration * 10 = 250, so 25000 ms left gives 100, 12500 ms
                    // gives 50, and the last ticks approach 0.
                    int st = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(st);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detenemos el contador si se ha pausado o cancelado
                }
            }

            // Returns early when paused or canceled, so a timer that ends just as the user pauses
            // or leaves does not launch Pause_3.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Código que se ejecutará cuando finalice el contador
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    /**
     * The animation restarts whenever the activity is visible again, for example after the detail
     * screen or the share chooser; the countdown itself stays paused until resume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it opens the same exit dialog as the close button and pauses.
     */
    @Override
    public void onBackPressed() {
        // So the user can't go back
            new DialogCerrarRutina(MainActivity2.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    /**
     * Builds and shows a dialog with no title and a transparent background as soon as it is
     * constructed; callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Sets the cancel flag first so a pending timer callback does nothing, then clears the
            // task with finishAffinity and opens the level's class list.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase3ActivityNivel_1.class));
                }
            });

            // Continue, like the close icon, only dismisses; the countdown stays paused until the
            // resume button is pressed.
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
     * Reached only from a timer's onFinish when neither flag is set: it empties the bar, plays the
     * whistle if "pito" is on, speaks the pause phrase with the next exercise if "voz" is on, and
     * replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        startActivity(new Intent(this, Pause_3.class));
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adrequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adrequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner is resumed and paused with the activity; the null checks guard calls made before
     * onCreate has found the view.
     */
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
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancelling the timer here stops ticks from touching the views of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
