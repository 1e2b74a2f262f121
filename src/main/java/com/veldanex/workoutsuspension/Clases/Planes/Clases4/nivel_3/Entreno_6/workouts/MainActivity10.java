/*
 * Runs one timed exercise of a workout. It shows the exercise title, an animated GIF read from
 * assets, and a 40-second countdown with a text readout and a progress bar. Two countdown timers
 * share isPaused, isCanceled and timeRemaining: the one started in onCreate and the one the
 * continue icon builds. Pausing raises a flag, the next tick cancels the running timer, and
 * continue starts a new timer from the last saved remaining time. A countdown that ends unpaused
 * calls onCountdownFinish, which whistles, speaks and opens Pause_11. Spoken and whistle cues
 * follow the "voz" and "pito" preferences, which are on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.Clase4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.DialogInfoClases4Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_6.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed as the test device id when setUpBottomBanner builds its ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate. The click handlers that speak through it run only after
     * onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise length in seconds. It also sets the progress divisor, so both timers and the bar
     * depend on this same value.
     */
    private int duration;

    private AdView mBottomBanner;

    private ProgressBar progressBar;

    private TextView textView;
    /**
     * Set by pause, info, detail, share, close and back, and cleared only by continue. Timers
     * check it on every tick.
     */
    private boolean isPaused = false;


    /**
     * Set before leaving the screen (arrows, exit dialog), so a timer that still finishes does not
     * navigate a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick. Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Most recently started timer. Continue and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;

    String ejercicioDesc, ejercicioGif, ejercicioName, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait oder landscape oder beides
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the info dialog freezes the GIF and marks the screen paused. The
                // countdown then stops at its next tick, and only the continue icon restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(MainActivity10.this);
            }

        });

        // Each value goes both to a field and to a final local. The locals are captured by the
        // detail click listener below, and ejercicioNext is the name spoken when moving on to
        // Pause_11.
        final String titulo = ejercicioName = getResources().getString(R.string.z64);
        final String desc = ejercicioDesc = getResources().getString(R.string.Desc_z64);
        final String gif = ejercicioGif = "z64.gif";
        final String video = ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView image2 = (ImageView) findViewById(R.id.image);
        image2.setImageResource(R.drawable.clases_04);

        TextView mTextView = (TextView) findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be read, the IOException is ignored and the view stays without
            // animation. The rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses in the same way as the info icon before opening the detail screen with
                // the title, description, GIF name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(MainActivity10.this, DetailActivityClases.class);
                info.putExtra("titulo", titulo);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif);
                info.putExtra("video", video);
                startActivity(info);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, so duration is 40 and the first timer runs for 40000 ms.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView myImageView = (ImageView) findViewById(R.id.continuar);
        myImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer resumes from the last tick's value. For example, a pause seen at
                // 23400 ms restarts the countdown from 23400 ms.
                long duracion = timeRemaining;
                // Continue does nothing while the countdown runs, and any timer still running is
                // cancelled before the new one, so only one timer counts down.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, with the same tick and finish logic as the timer in
                // onCreate.
                CountDownTimer timer = new CountDownTimer(duracion, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la cuenta regresiva está pausada o cancelada
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualizar la cuenta regresiva en la vista
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso de la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A paused or cancelled timer that still reaches its end does nothing, so
                        // only an uninterrupted finish advances the workout.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                countDownTimer = timer;
                // The spoken cue follows the timer start, so speech does not delay the countdown.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView myImageView2 = (ImageView) findViewById(R.id.pausa);
        myImageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pause only raises the flag. The running timer cancels itself on its next tick,
                // up to 100 ms later, and timeRemaining keeps that tick's value.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Both flags are set before leaving, so the running timer neither updates views
                // nor calls onCountdownFinish. Left opens Pause_10 and announces the current
                // exercise name.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNameAudio = ejercicioName;
                    ttsManager.initQueue(text + ejercicioNameAudio);
                }
                Intent pauseIntent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(pauseIntent);
                // Passing zero for both animations switches screens without a transition, and
                // finish removes this exercise from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Right opens the same Pause_11 screen as a natural finish and announces
                // ejercicioNext, but skips the whistle.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNextAudio = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNextAudio);
                }
                Intent naechst = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(naechst);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The exit dialog's X and continue buttons only dismiss it. The countdown
                // therefore stays stopped until the continue icon is pressed.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                String mensaje = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mensaje);

                MainActivity10.this.startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end of its default
        // direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms. The int product is widened to long for the timer.
        long duracion = duration * 1000;
        CountDownTimer timer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si la cuenta regresiva está pausada o cancelada
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualizar la cuenta regresiva en la vista
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0. The text shows whole seconds truncated, so 39999 ms
                    // reads 39.
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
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
        countDownTimer = timer;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible, whether or not isPaused is set.
        // The countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the animation stops. The countdown keeps its own state through the flags.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It opens the exit dialog and pauses,
        // like the close icon.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // The constructor builds and shows the dialog, and the instance is not kept.
            // Cancelable, so tapping outside or pressing back dismisses it without resuming
            // anything.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button_continue = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // isCanceled keeps the running timer from navigating on its own.
                    // finishAffinity then closes this activity and those below it in the task
                    // before Clase4Nivel3Entreno6 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno6.class));
                }
            });
            button_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Reached only from a timer's onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);

        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz",true);
        if (voz){
            String text = getResources().getString(R.string.pausa);
            String ejercicioNextAudio = ejercicioNext;
            // Same announcement as the right arrow: the pause phrase followed by the next exercise
            // name.
            ttsManager.initQueue(text + ejercicioNextAudio);
        }

        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device in the request. Both listener callbacks are empty, so
        // loading or closing the ad changes nothing on this screen.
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
        // Forwards the lifecycle to the banner, guarded against a banner that was never found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the most recent timer when the activity is destroyed. Earlier timers were
        // already cancelled when continue replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
