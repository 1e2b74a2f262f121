/*
 * Runs one timed exercise screen in a workout sequence: it loads the exercise's text and animated
 * GIF, counts down 40 seconds on a text label and a progress bar, and then opens the next rest
 * screen. Pausing is shared state: most controls set isPaused, and the running timer cancels
 * itself on its next tick, leaving timeRemaining as the point to resume from. The continue control
 * builds a fresh timer from timeRemaining. Spoken cues through TTSManager and a whistle depend on
 * the "voz" and "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_15.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Filled by ticks with a value that starts at 100 and falls toward 0.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, used both for the total milliseconds and for the progress
     * divisor.
     */
    private int duration;
    /**
     * Checked by every tick; once true the running timer cancels itself, and only the continue
     * control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a late tick or finish does not trigger navigation
     * a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, updated on each running tick; this is the only source the continue
     * control uses to rebuild the timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Exercise text and asset names, assigned once in onCreate and read by the listeners and
     * onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Builds the screen, wires every control, starts TTS and then starts the first countdown; the
     * listeners reference ttsManager, but no click can run before onCreate has assigned it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageButtonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the exercise; the timer stops on its next tick and stays
        // stopped until continue is pressed.
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                new DialogInfoClases6Nivel2Entreno15(MainActivity10.this);
            }
        });

        // The GIF name is an asset file name, and the video value is passed unchanged to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view is left without
        // content.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final local copies for the anonymous click listener below to capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the exercise's title, description, GIF name and video value
        // as extras, after pausing the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Holds the "voz" (voice) and "pito" (whistle) switches; each lookup defaults to true when
        // the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Obtener la duración general.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Bottom Banner
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        // Resumes after any pause by replacing the timer with a new one that starts at
        // timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second running timer cannot be started next to the
                // first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may not have ticked since the pause, so it is cancelled explicitly
                // before being replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Cria um novo timer a partir de onde isPaused
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // The same tick logic as the first timer; a pause or cancel seen here stops
                    // this timer as well.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 30000 ms left gives a
                            // progress value of 75.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish that arrives after pausing or leaving is dropped, so navigation
                        // happens only for a countdown that ran out.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Verificar configuração de voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume before the countdown continues, when voice is on.
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Stops the GIF and speaks the pause cue; setting isPaused makes the timer cancel itself
        // on its next tick, and timeRemaining keeps the last ticked value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Verificar configuração de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to the previous rest screen, speaking the current exercise name, and finishes
        // this activity so it is not left on the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Verificar configuração de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(message + nextExercise);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to the next rest screen, announcing the next exercise; it leads to the same
        // screen as a finished countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Verificar configuração de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(message + nextExercise);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageButtonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; whether the workout ends is decided in the
        // dialog.
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        // Sends a plain-text link through the system chooser, pausing the exercise first.
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so that the falling progress value empties the bar from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Inicie o TTS.
        ttsManager = new TTSManager();
        // Created here, after the listeners, but before any click or countdown finish can call
        // initQueue.
        ttsManager.init(this);

        //Mostrar o tempo total do exercício em timer.
        final long total = duration * 1000;
        // The first countdown runs for duration * 1000 = 40000 ms and is asked to tick every 100
        // ms.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 40000 ms gives 40000 / 400 = 100 and 20000 ms gives 50; any value
                    // under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Finishing while paused or cancelled does nothing; onCountdownFinish runs only
                // for an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        // Restarts the GIF when the screen becomes visible again, whether or not the countdown is
        // paused.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action: super is not called, so back shows the exit dialog and
     * pauses instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Clears the bar, plays the optional whistle and voice cue, then opens the next rest screen
     * and closes this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the voice cue are separate switches, so either, both or neither may
        // play.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Verificar configuração de voz
        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(message + nextExercise);
        }
        // The zero-duration transition makes the move to the rest screen instant.
        startActivity(new Intent(MainActivity10.this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the exit dialog itself, so creating an instance is all that
     * callers need to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Marks the screen cancelled, clears this task's activities with finishAffinity, and
            // then opens the workout's overview screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
                }
            });

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue control is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /** Configurar banner inferior */
    private void setUpBottomBanner() {
        //Configurando o carregador de anúncios.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Iniciando carregamento de anúncios.
        mBottomBanner.loadAd(adRequest);

        //Registrando ouvinte de anúncios.
        mBottomBanner.setAdListener(new AdListener() {
            // Both ad callbacks are empty, so loading or closing the banner changes nothing else
            // on the screen.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the resume to the banner; the null check covers a lifecycle call that arrives
     * before the banner is found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity; the exercise countdown is not affected here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the countdown so no tick or finish runs against a destroyed activity, then releases
     * the banner.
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
