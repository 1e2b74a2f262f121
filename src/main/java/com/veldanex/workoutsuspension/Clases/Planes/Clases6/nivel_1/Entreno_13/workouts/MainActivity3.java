/*
 * Runs an exercise screen of the same workout with both navigation arrows active. A 20-second
 * countdown drives a seconds label and a mirrored progress bar, and the exercise name,
 * description, GIF asset and video id are fixed in onCreate. Pause, info, share, close and Back
 * set isPaused, so the timer cancels on its next tick, and Continue builds a new timer from
 * timeRemaining. When the countdown ends, onCountdownFinish plays the whistle, speaks the pausa
 * text with ejercicioNext, and opens Pause_4, the same target as the right arrow; the left arrow
 * opens Pause_3. Only a bottom banner ad is loaded, and it follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.workouts;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.Clase6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.DialogInfoClases6Nivel1Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause.Pause_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_13.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * ejercicioNext is spoken after the pausa text on both forward paths, the right arrow and the
     * end of the countdown.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. It sets the timer's start time and the divisor for the 0–100
     * progress scale.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Read by every timer callback. When true, the next tick cancels the timer and onFinish does
     * nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows before they leave. It stops ticks and onCountdownFinish, and Continue
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Each active tick writes this value, and Continue uses it as the new timer's start time. It
     * is 0 until the first tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("CommitPrefEdits")
    protected void onCreate(final Bundle savedInstanceState) {
        // Views used by the listeners, such as textView and progressBar, are assigned further
        // down. This is fine because no click can fire before onCreate returns.
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The info dialog pauses the GIF and the countdown, and only Continue resumes
                // them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno13 dialogInfoClases6Nivel1Entreno13 = new DialogInfoClases6Nivel1Entreno13(MainActivity3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView logo = (ImageView) findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_06);

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is ignored and leaves the view without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The info listener captures these final copies.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The exercise reaches DetailActivityClases through the titulo, desc, gif and
                // video extras.
                Intent intent = new Intent(MainActivity3.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length is fixed at 20 seconds.
        duration = Integer.parseInt("20");

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue acts only while paused, and the new timer starts from whatever
                // timeRemaining holds at that moment.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long continueTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is started from the last remaining time on each resume; any timer
                // still running is cancelled first.
                countDownTimer = new CountDownTimer(continueTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer cancels itself on its next tick, so
                        // timeRemaining keeps the value from the tick before.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 20 the divisor is 200. For 12345 ms the label shows 12
                            // and the progress is 61, and 20000 ms maps to a full 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // This keeps a timer that runs out after a pause or exit from moving on to
                        // Pause_4.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The voz preference counts as on when unset, so the text is spoken by default.
                if(sharedPref.getBoolean("voz", true)) {

                    //TTS
                    String textoFrase = MainActivity3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoFrase);
                }
            }
        });

        //Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String textoFrase = MainActivity3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoFrase);
                }

                // The timer keeps running until its next onTick sees this flag and cancels.
                isPaused = true;
            }
        });

        //LEFT
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set first, so the running timer cannot reach onCountdownFinish
                // while this screen is closing.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String pausa = MainActivity3.this.getResources().getString(R.string.pausa);
                    String pausaName = ejercicioName;
                    ttsManager.initQueue(pausa + pausaName);
                }

            // Going back leads to Pause_3, and skipping forward or finishing leads to Pause_4.
            // Each path finishes this activity so it is not left on the back stack.
            Intent intent = new Intent(MainActivity3.this, Pause_3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
          }
            });

        //RIGHT
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The same flag setup as the left arrow keeps the timer from also triggering its
                // own navigation to Pause_4.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //TTS
                    String pausa = MainActivity3.this.getResources().getString(R.string.pausa);
                    // The forward path announces ejercicioNext, while the back path announces
                    // ejercicioName.
                    String pausaName = ejercicioNext;
                    ttsManager.initQueue(pausa + pausaName);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar ventana
        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself in its constructor, and the countdown stays paused while
                // it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the filled part shrinks toward the opposite
        // end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Sound notification
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20000 ms, with a tick every 100 ms.
        long countdownTime = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdownTime, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible. isPaused is left as it is, so a
        // paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the exercise.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * As an inner class, its buttons can set the activity's flags and call finishAffinity and
     * startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, dismissing it by tapping outside or pressing Back
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonContentCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonContentSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContentContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonContentCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonContentSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any running timer before the task is cleared, so it cannot later fire
                    // onCountdownFinish and open Pause_4.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The plan screen is then started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno13.class));
                }
            });
            buttonContentContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only closes the dialog. The countdown resumes only through the main
                    // Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Acción tras finalizar cuenta regresiva
    private void onCountdownFinish() {

        // Reached only from the onFinish of an active timer. Unlike the arrows, it leaves the
        // flags unchanged, and finish leads to onDestroy, which cancels the timer.
        progressBar.setProgress(0);

        // The pito preference counts as on when unset, so the whistle plays by default.
        if(sharedPref.getBoolean("pito", true)) {

            //PLAY WHISTLE SOUND
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {

            //TTS
            String pausa = MainActivity3.this.getResources().getString(R.string.pausa);
            String pausaName = ejercicioNext;
            ttsManager.initQueue(pausa + pausaName);
        }

        Intent nextClass = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(nextClass);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener methods are empty, so banner events change nothing on this screen.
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
        // The banner is paused, resumed and destroyed along with the activity.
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
        // Cancelling here keeps a still-running timer from touching views or starting Pause_4
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
