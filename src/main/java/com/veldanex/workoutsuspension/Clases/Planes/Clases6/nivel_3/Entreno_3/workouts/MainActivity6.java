/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF read
 * from assets, counts down 20 seconds with a text counter and a progress bar, then opens the
 * Pause_7 screen. The pause, resume, previous, next, info, details, share and close controls all
 * work through two shared flags. isPaused makes the running timer cancel itself on its next tick
 * and leaves the last value in timeRemaining. isCanceled also does that, and it also stops the
 * finish callback from navigating. Resuming builds a fresh timer from timeRemaining, and the voice
 * prompts and whistle depend on the "voz" and "pito" preferences, both true by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.Clase6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.DialogInfoClases6Nivel3Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device id, so ads served to that device are test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds, set to 20 in onCreate; it is also the divisor that
     * scales the remaining milliseconds into progress units.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by every control that leaves or interrupts the exercise; the timer callbacks cancel
     * themselves and skip their work while it is true, and the start button only acts when it is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Stronger stop than isPaused, set when leaving the screen so a timer tick or finish that is
     * still pending never triggers onCountdownFinish a second time.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last handled tick, used as the start value when the exercise is
     * resumed; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        //dialogo informacion
        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing here only sets the flag, so the timer stops at its next tick while the info
        // dialog object is constructed.
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno3 dialogInfo = new DialogInfoClases6Nivel3Entreno3(MainActivity6.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);
        ImageView itemCover = (ImageView) findViewById(R.id.image);
        itemCover.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Final copies so the anonymous click listeners below can capture them.
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // If the GIF asset can't be read, the exception is swallowed, the view is left without an
        // animation and the rest of the setup still runs.
        try {
            InputStream inputStream = getAssets().open(gif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        final String title = ejercicioName;
        final String desc = ejercicioDesc;


        //instanciar imagenes
        ImageView itemCover6 = (ImageView) findViewById(R.id.ejer6);
        itemCover6.setImageResource(R.drawable.ic_tool_8);


        //mas informacion
        LinearLayout more_info = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen, so the countdown does not finish and navigate
        // away while the user reads the description or watches the video.
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent in = new Intent(MainActivity6.this, DetailActivityClases.class);
                in.putExtra("titulo", title);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");
        //anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //boton start
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        // Resume handler: it does nothing unless the exercise is paused, which keeps a second tap
        // from starting two timers at once.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer object before the field is replaced, so only one timer
                // keeps writing to the counter and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining rather than the full duration, so a
                // pause at 12,300 ms resumes with about 12 seconds left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsRemaining);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                //activar TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });
        //boton pause
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pause does not cancel the timer itself; setting isPaused makes the next onTick call
        // cancel(), and timeRemaining keeps the value from the last tick before that.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //activar TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });
        //previus activity
        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        // Setting both flags before finish() ensures that no pending tick or finish of the current
        // timer can also start Pause_7 after the move back to Pause_6.
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //activar TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String previus = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(previus + next);
                }
                Intent previusActivity = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(previusActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //nexp activity
        ImageView buttonright = (ImageView) findViewById(R.id.right);
        // Skips straight to the Pause_7 screen that a finished countdown would open, announcing
        // the next exercise name in the same way.
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //activar TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String previus = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(previus + next);
                }
                Intent nextActivity = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //cerrar rutina
        ImageView cerrarrutina = (ImageView) findViewById(R.id.buttonClose);
        // Closing goes through a confirmation dialog; the exercise is paused while the dialog is
        // up, and choosing to continue needs the start button to resume.
        cerrarrutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //compartir rutina
        ImageView comparterrutina = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise and offers the app's store page address as plain text through the
        // system share chooser.
        comparterrutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //temporizador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the progress
        // value falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, before any voice prompt can be queued, since the button
        // handlers only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int timerDuration = duration * 1000;
        // First countdown of duration * 1000 = 20,000 ms; the second argument, 100, sets how often
        // onTick updates the counter and the bar.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining milliseconds divided by duration * 10 = 200, so
                    // 20,000 ms gives 100, 10,000 ms gives 50 and 0 ms gives 0, while the text
                    // shows whole seconds, such as 19 at 19,500 ms.
                    int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsRemaining);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer must not move on to the next screen, even if it
                // reaches its end.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation is restarted every time the activity becomes visible again and stopped
        // in onStop, so it doesn't animate off screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Cambiar la función del botón Atrás para dos posibles acciones
    @Override
    public void onBackPressed() {
        // The back key does not call super, so it never leaves the screen directly; it opens the
        // close dialog and pauses the exercise instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //funcion iniciar siguiete actividad
    private void onCountdownFinish() {
        // Called only from a timer's onFinish while neither flag is set; it clears the bar, plays
        // the whistle if "pito" is on, announces the next exercise and replaces this screen with
        // Pause_7 without a transition animation.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //activar TTS
        if (sharedPref.getBoolean("voz", true)) {
            String previus = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(previus + next);
        }
        Intent nextActivity = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the close-routine dialog at once, so creating the object is
     * all that callers need to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touching outside or pressing back simply closes it, and the
            // exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit sets isCanceled so the paused timer can never navigate, then finishAffinity
            // clears this task's activities before the plan overview Clase6Nivel3Entreno3 is
            // opened.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //anuncio inferior
    private void setUpBottomBanner() {
        // Loads the bottom banner once, from onCreate; both listener callbacks are left empty, so
        // loading or closing an ad changes nothing else here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is forwarded the activity's resume and pause, so it only refreshes while the
        // screen is in the foreground.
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
        // Cancelling here stops a timer that is still running from calling onCountdownFinish and
        // starting Pause_7 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
