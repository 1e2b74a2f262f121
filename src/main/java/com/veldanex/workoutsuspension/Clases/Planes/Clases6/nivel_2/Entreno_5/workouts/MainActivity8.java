/*
 * Runs one timed exercise step of a workout. It shows the exercise's animation and name, counts
 * down 40 seconds on a text field and a mirrored progress bar, and at the end whistles, announces
 * the next exercise by speech and moves to the following pause screen. Play state lives in two
 * flags, isPaused and isCanceled. Button handlers set them and the timer's tick checks them, so a
 * running timer stops itself within one tick instead of being cancelled directly. Resuming builds
 * a fresh timer from timeRemaining, and the arrows and the exit dialog leave the screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity{
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so that ads loaded on the device with this id are served as
     * test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and scales the progress
     * formula.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    /**
     * Every control that interrupts or leaves the countdown sets this; only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the exit dialog, so a tick cancels the timer and
     * onFinish does nothing; continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continue uses it as the new timer's length,
     * and only ticks write it.
     */
    private long timeRemaining = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases= (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and flags the pause before showing the info dialog, so the
                // countdown halts on its next tick while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(MainActivity8.this);
            }
        });
        // Data for this step: name and description from resources, an animation file in assets, a
        // video id for the detail screen, and the following exercise's name, which is spoken when
        // moving on.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);
        ImageView titulofoto=(ImageView)findViewById(R.id.image);
        titulofoto.setImageResource(R.drawable.clases_06);
        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView=(GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; a read failure is caught and
            // ignored, so the screen carries on without the animation.
            byte[] bytes= IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies kept for the detail listener below, which sends them as the titulo, desc, gif and
        // video extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejernivel=(ImageView)findViewById(R.id.ejer8);
        ejernivel.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info= (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailedIntent = new Intent(MainActivity8.this, DetailActivityClases.class);
                detailedIntent.putExtra("titulo",  titulo1);
                detailedIntent.putExtra("desc",  desc1);
                detailedIntent.putExtra("gif",  gif1);
                detailedIntent.putExtra("video",  video);
                startActivity(detailedIntent);

            }
        });

        // Preferences hold the voice ("voz") and whistle ("pito") switches, and each is treated as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 40 seconds here; parsing gives the int used for both timing and
        // progress.
        String duracionS = "40";
        duration = Integer.parseInt ( duracionS );
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar= (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisUntilFinished = timeRemaining;
                // Any earlier timer is cancelled before the new one replaces it, so its ticks
                // cannot keep writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the saved time with the same 100 ms tick. For example,
                // pausing with 23400 ms left resumes showing "23" with progress 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel only set flags, and the next tick (within 100 ms) sees
                        // them and cancels itself. Until a tick runs, timeRemaining keeps the last
                        // value written.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining share in hundredths: duration * 10 is 400
                            // for 40 seconds, so 40000 ms gives 100, 20000 gives 50, and anything
                            // under 400 gives 0.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // A timer that reaches its end while paused or cancelled neither plays
                        // sounds nor navigates.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String iniciar= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(iniciar);
                }
            }
        });
        ImageView pausa= (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing leaves the timer object in place; it cancels itself on its next tick,
                // and continue later replaces it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused= true;
            }
        });

        ImageView left= (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops on its next tick. Then this screen
                // is replaced, with no transition animation, by the pause screen before this
                // exercise, and speech names this exercise.
                isPaused= true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String titulo = ejercicioName;
                    ttsManager.initQueue(pausa + titulo);
                }
                Intent pause_4 = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(pause_4);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right= (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works like the back arrow, but goes to Pause_9, the same screen the countdown's
                // end reaches, and speaks the next exercise's name.
                isPaused= true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String titulo = ejercicioNext;
                    ttsManager.initQueue(pausa + titulo);
                }
                Intent pause_8 = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(pause_8);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close shows the exit confirmation and pauses. Dismissing the dialog does not resume, so
        // the user must press continue.
        ImageView buttonClose= (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });
        ImageView buttonShare= (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Pauses, then shares a fixed piece of store text as plain text through the system
                // chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The rotation draws the bar mirrored, so it drains from the other end as progress falls
        // from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text to speech is created here, after the listeners, which use it only on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first countdown uses the full duration: 40 * 1000 = 40000 ms, ticking every 100 ms.
        long millisUntilFinished = duration * 1000;
        // Same tick and finish logic as the timer built by continue; the two copies must stay in
        // step.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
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
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility, starting when the screen becomes visible and stopping
        // when it is hidden; the timer flags are left untouched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    /**
     * Exit confirmation built on a plain dialog; creating an instance shows it at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it, just like the close and continue
            // buttons, and all of these leave the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir cancels the countdown, finishes this activity and those below it in
                    // the task, and then starts Clase6Nivel2Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel2Entreno5.class ));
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
     * Runs only when the countdown ends unpaused. It empties the bar, whistles if pito is on,
     * speaks the next exercise if voz is on, then replaces this screen with Pause_9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String titulo = ejercicioNext;
            ttsManager.initQueue(pausa + titulo);

        }
        startActivity(new Intent(this, Pause_9.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device; the listener's
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity and destroyed along with it.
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
        // Cancels the current timer, whether the first one or one built by continue, when the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
