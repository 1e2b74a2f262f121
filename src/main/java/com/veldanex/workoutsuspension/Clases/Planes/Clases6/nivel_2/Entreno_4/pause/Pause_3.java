/*
 * Runs a ten-second get-ready countdown before the next exercise and shows its title, looping GIF
 * and a banner ad. The CountDownTimer built in onCreate updates the seconds text and the progress
 * bar on each tick and stores timeRemaining. When it finishes, it whistles, speaks the exercise
 * name and opens MainActivity3. Pause, info, share, close and back set isPaused, and the arrows
 * and the exit button also set isCanceled. The timer checks both flags on its next tick and
 * cancels itself. Continue clears the flags and starts a replacement timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.Clase6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.DialogInfoClases6Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Ten-second "get ready" pause before exercise z38, shown between MainActivity2 and MainActivity3.
 * A countdown drives the timer text and progress bar. When it ends, MainActivity3 starts; the
 * arrows, info, share and close controls pause or leave it.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Test device id added to the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds. duration * 10 gives the milliseconds per progress step, so it must
     * stay nonzero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by each control that stops the countdown and cleared only by continue. While it is set,
     * the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrows and the dialog's exit button, which all leave this screen. Continue
     * clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, and the starting point for continue. It remains
     * 0 if the countdown is paused before any tick, and continue then restarts with 0.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Name of the previous exercise, spoken by the left arrow on its way back to MainActivity2.
     */
    String ejercicio0Name;
    /**
     * This field and the next three describe the exercise after this pause. They are used for the
     * title, the GIF and the detail screen extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and it resumes only through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno4(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the entire GIF asset into a byte array. An IOException is swallowed, so the view
        // stays blank while the countdown continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // This screen tints ejer3 red, while Pause_2 tints ejer2.
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView entreno = findViewById(R.id.image);
        entreno.setImageResource(R.drawable.clases_06);

        // Final locals captured by the info listener, which sends them under the keys titulo,
        // desc, gif and video.
        final String titulo = ejercicioName;
        final String desc =  ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown cannot end and open
        // MainActivity3 on top of it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always ten seconds. durationMillis below is 10 * 1000L = 10000 ms, computed in long.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation makes the bar drain from the opposite side as progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Used for the cues on finish, pause, continue and the arrows, each enabled only when the
        // voz preference is true.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000L;

            // Ticks every 100 ms. For example, at 3700 ms left progress is 3700 / (10 * 10) = 37,
            // so the bar moves from 100 down to 0 across the pause.
            countDownTimer = new CountDownTimer(durationMillis, 100) {
                public void onTick(long millisUntilFinished) {
                    // Handlers set isPaused or isCanceled, and the next tick (at most 100 ms later)
                    // cancels the timer before onFinish can run. timeRemaining keeps the value from
                    // the last tick that ran.
                    if (isPaused || isCanceled) {
                        cancel();
                        return;
                    }

                    // Seconds are floored, so 3700 ms displays as 3 and anything under 1000 ms
                    // displays as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

                public void onFinish() {
                    // Guards the case where a pause or cancel lands after the final tick, so that
                    // timer neither sounds nor navigates.
                    if (isPaused || isCanceled) return;
                    // Both pito and voz default to true when the preference was never set.
                    boolean whistleSound = sharedPref.getBoolean("pito", true);
                    if (whistleSound) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    boolean voiceSound = sharedPref.getBoolean("voz", true);
                    if (voiceSound) {
                        String ejer = ejercicioName;
                        ttsManager.initQueue(ejer);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity clears this task's stack, so going back from MainActivity3
                    // does not return to this pause. The arrow handlers use finish() and remove
                    // only this screen.
                    finishAffinity();
                }
            }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Dismissing the dialog keeps the countdown paused until
        // continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Pauses before the chooser opens, so the countdown cannot move on while the user is
        // sharing.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining. It is ignored unless paused, which prevents a second timer
        // from starting while one runs.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // The flags are cleared before the new timer starts, because its first tick would
                // cancel it if either were still set.
                isCanceled = false;

                long durationMillis = timeRemaining;

                // Needed because, once the flags are cleared, the old timer's tick check would let
                // it keep running beside the new one, and both would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's logic from timeRemaining. For example, paused at 3700
                // ms, the new timer runs 3700 ms, showing 3 and 37 at its first tick.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only raises the flag. The timer stops at its next tick, and timeRemaining holds the last
        // value. Repeated presses only repeat the spoken cue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String resume = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resume);
                }
            }
        });

        ImageView lef = findViewById(R.id.left);
        lef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating. This stops the running timer from reaching
                // onFinish and opening MainActivity3 a second time after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                boolean voiceSound = sharedPref.getBoolean("voz", true);
                if (voiceSound) {
                    // Speaks the previous exercise's name, because this arrow returns to
                    // MainActivity2.
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rig = findViewById(R.id.right);
        rig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags stop the countdown for the same reason as the left arrow. The exercise
                // name is spoken here because the next screen is MainActivity3.
                isPaused = true;
                isCanceled = true;

                boolean voiceSound = sharedPref.getBoolean("voz", true);
                if (voiceSound) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible and stops it when hidden.
        // isPaused is not changed, so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exists for its constructor, which creates and shows a new exit dialog each time. The
     * instance is discarded.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses this cancelable dialog, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarImageClose = dialog.findViewById(R.id.buttonCerrar);
            Button cerrarCerrar = dialog.findViewById(R.id.buttonSalir);
            Button continueTrain = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar dialogo.
            cerrarImageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Cerrar actividad.
            cerrarCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown at its next tick. Otherwise the timer would
                    // still fire onFinish and open MainActivity3 after the routine was closed.
                    isCanceled = true;
                    dialog.dismiss();
                    // This handler keeps running after finish, so the routine screen below is
                    // still started.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                }
            });

            //Cerrar dialogo.
            continueTrain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Requests one banner ad with the test device added. The empty callbacks leave ad loading and
     * closing independent of the countdown.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Cancels the current timer, so no tick or onFinish reaches a destroyed activity,
        // including when it is destroyed mid-countdown without the flags set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
