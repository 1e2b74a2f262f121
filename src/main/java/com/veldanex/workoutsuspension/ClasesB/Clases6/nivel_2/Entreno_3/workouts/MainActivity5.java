/*
 * Runs one 20-second exercise of a workout. It shows the exercise GIF and title, counts down with
 * a seconds readout and a progress bar, then whistles, speaks the next exercise and replaces
 * itself with the Pause_6 screen. All buttons and both timer callbacks share the paused and
 * canceled flags. Buttons only set these flags; the running timer cancels itself on its next tick
 * and leaves the last remaining time in timeRemaining, so the play button can build a fresh timer
 * from there. The arrow buttons jump straight to Pause_5 or Pause_6. The close button and Back
 * open a dialog that can end the whole routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds. The first timer and both progress formulas read it, so
     * changing the value set in onCreate rescales the countdown and the bar together.
     */
    private int duration;
    /**
     * Raised by every button that halts or leaves the exercise. onTick reacts by cancelling the
     * timer, and onFinish reacts by not advancing.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Raised only when the screen is being left or the routine is exited. Play clears it again,
     * and the timer callbacks treat it exactly like isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. Play starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0L;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Assigned near the end of onCreate. The click handlers that speak can only run after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //vertical
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and raises isPaused, so the countdown
                // halts at its next tick and waits for play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno3(MainActivity5.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF from the app assets into a byte array and starts it. If the asset
        // can't be read, the exception is swallowed and the view simply has no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF asset name and video id
                // as string extras under these four keys.
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String ejercicioDuration = "20";
        duration = Integer.parseInt(ejercicioDuration);

        //banner//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner before the timer starts; the lifecycle methods below resume, pause and
        // destroy it.
        setUpBottomBanner();


        //play btn//
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play is ignored unless paused, so tapping it during a running countdown can't
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationInMillis = timeRemaining;
                // Cancels any earlier timer first, so a timer that has not yet seen the pause flag
                // can't keep ticking alongside the new one.
                if (timer != null) {
                    timer.cancel();
                }
                // Restarts from the saved remainder but still uses the full duration as the
                // progress base. For example, resuming at 12000 ms shows 12 and a progress of
                // 12000/200 = 60.
                timer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never stops the timer directly. The first tick after a flag
                            // is raised cancels it, so timeRemaining keeps the value from the tick
                            // before.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that runs out while paused or while the screen is being left
                        // must not whistle or open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // Voice prompts play unless the "voz" preference has been set to false.
                boolean isSoundOn = sharedPref.getBoolean("voz", true);
                if (isSoundOn) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only raises the flag; the countdown stops at its next tick, and the
                // remaining time waits for play.
                gifImageView.stopAnimation();
                boolean isSoundOn = sharedPref.getBoolean("voz", true);
                if (isSoundOn) {
                    String pause1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause1);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving, so any tick or finish still pending from
                // the old timer does nothing.
                isPaused = true;
                isCanceled = true;

                boolean isSoundOn = sharedPref.getBoolean("voz", true);
                if (isSoundOn) {
                    String pause1 = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pause1 + nombre);
                }

                // The left arrow goes to Pause_5 and announces the current exercise name; the
                // right arrow goes to Pause_6 and announces the next one.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // No transition animation. finish removes this exercise screen, so it doesn't stay
                // behind the pause screen.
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

                boolean isSoundOn = sharedPref.getBoolean("voz", true);
                if (isSoundOn) {
                    String pause1 = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause1 + next);
                }

                // Skipping forward opens the same Pause_6 screen and speaks the same "pausa + next
                // exercise" prompt as a natural finish.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //cerrar entrenamiento btn//
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses. Continuing from the dialog only
                // dismisses it, so the user must press play to resume the countdown.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value is drawn from the opposite end of the
        // bar.
        progressBar.setRotation(180);

        //textView para el tiempo//
        textView = findViewById(R.id.timer);

        //init tts//
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown: 20 s becomes 20000 ms, with a tick interval of 100 ms.
        long durationInMillis = (long) duration * 1000;
        timer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la interfaz de usuario con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining share in percent. The divisor is 20 × 10 = 200, so
                    // 20000 ms gives 100 and 5000 ms gives 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualizar el tiempo restante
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
        timer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; onStop halts it while hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; it opens the same exit confirmation as the close
        // button and pauses.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    private void onCountdownFinish() {
        // Forces the bar to 0, since the last tick may have left it slightly above zero.
        progressBar.setProgress(0);
        // The whistle is controlled by the "pito" preference and the spoken prompt by "voz"; both
        // default to on.
        boolean isSoundOn = sharedPref.getBoolean("pito", true);
        if (isSoundOn) SoundPool.playWhistle(getApplicationContext());

        boolean isSoundOn2 = sharedPref.getBoolean("voz", true);
        if (isSoundOn2) {
            String pause1 = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause1 + next);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Exit confirmation that is built and shown entirely by its constructor; callers only create
     * an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the close icon and
            // leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so the paused timer can never finish into the next
                    // screen. It then closes every activity in this task and opens
                    // Clase6Nivel2Entreno3.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class);
                    startActivity(i);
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
     * Requests a banner ad with DEVICE_ID registered as a test device; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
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
        // Cancelling the timer here stops ticks from reaching the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
