/*
 * Runs a 45-second rest screen before the next exercise: it shows the exercise title, an animated
 * GIF from assets and a banner ad, and it counts down with a progress bar. A CountDownTimer ticks
 * every 100 ms, updating the seconds label and bar and storing timeRemaining. Every handler shares
 * the isPaused and isCanceled flags; the running timer calls cancel() on its next tick once either
 * is set. The continue button builds a fresh timer from timeRemaining. An unpaused finish may
 * whistle and speak, depending on the "pito" and "voz" preferences, then opens MainActivity3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.Clase6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.DialogInfoClases6Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or halts the countdown; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the dialog's exit button so that a later tick or onFinish does
     * nothing; continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by an active tick, used as the length of the timer that continue
     * creates.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Name of the previous exercise, spoken when the back arrow is pressed.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Navegación:
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; it resumes only through the continue
        // button.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(Pause_3.this);
            }
        });

        // Anterior ejercicio:
        ejercicio0Name = getResources().getString(R.string.trx_09);

        // Actual ejercicio:
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Load this GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened,
            // the IOException is dropped and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView logo_serie = findViewById(R.id.ejer3);
        logo_serie.setImageResource(R.drawable.ic_ejercicios);
        logo_serie.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Guardamos la información del ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen; on return onStart restarts the GIF, but the
        // countdown stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView sub_titulo = findViewById(R.id.textPausa);
        sub_titulo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);
        // Length of the rest in seconds; it sets both the timer length (45 * 1000 = 45000 ms) and
        // the divisor for the progress percentage.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the opposite direction from its default fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text to speech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);
        final long mills = duration * 1000L;
        // A 100 ms interval keeps the bar smooth while the label changes once per second.
        countDownTimer = new CountDownTimer(mills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress
                    int percentProgress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(percentProgress);

                    // Save the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause and cancel paths never stop the timer directly; it cancels itself
                    // here on the first tick after a flag is set.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against launching the next screen after the user has paused or left
                // through another control.
                if (isPaused || isCanceled) return;
                // play whistle
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                // Moves to the exercise screen with no transition animation, then finishAffinity
                // closes this activity and those beneath it in the task that share its affinity.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_3.this.finishAffinity();
            }
        }.start();


        // Navegación:
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the countdown is then paused; the timer cancels
                // itself on its next tick.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sh = findViewById(R.id.buttonShare);
        sh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text message through the system share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!isPaused) return;
                // Speaks the resume cue only when the "voz" preference is on; it defaults to true
                // when the preference is unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Start the GIF animation again
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, so its ticks are not
                // cancelled immediately.
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                final long mills = timeRemaining;
                // Cancels the old timer before its reference is replaced, so it cannot keep
                // ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remainder; the progress still divides by duration * 10, so the bar continues
                // from where it stopped rather than refilling.
                countDownTimer = new CountDownTimer(mills, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the progress
                            int percentProgress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(percentProgress);

                            // Save the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Pausing or leaving again during the resumed countdown suppresses the
                        // sound, speech and navigation.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        Pause_3.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_3.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause; the running timer cancels itself on its next
                // tick, and timeRemaining keeps the last ticked value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
            }
        });
        // canceled
        ImageView backButton = findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and blocks its onFinish before this
                // screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Goes back to the previous exercise screen; finish() closes only this activity,
                // unlike the finishAffinity used when the rest completes.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                Pause_3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // canceled
        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the exercise, speaking its
                // name if voice is enabled.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    // ON METHODS

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; the countdown state is left as it was.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Does not call super, so the back key never closes the screen directly; it opens the exit
        // confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        // Builds the request with the DEVICE_ID constant registered as a test device, then loads
        // it into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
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
        // The banner is forwarded the activity's resume and pause events.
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
        // Cancels the countdown so that no tick or onFinish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, touching outside or pressing back dismisses it
            // like the close button and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the user has to press continue to resume
                    // the countdown.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the session as cancelled before leaving, then closes this screen and
                    // opens the workout's entry screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(
                        getApplicationContext(),
                        Clase6Nivel1Entreno11.class
                    ));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown resumes through the main continue
                    // button, not through this one.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
