/*
 * Runs a 60-second countdown before an exercise, showing its title, looping GIF, a banner ad and
 * playback controls. onCreate wires the views and starts a CountDownTimer. Each live tick updates
 * the seconds text and the progress bar and saves timeRemaining. The pause, info, share, close and
 * back actions only set isPaused, and the timer's next tick then cancels it. Continuing builds a
 * new timer from timeRemaining. A timer that finishes while neither paused nor canceled can
 * whistle and speak the exercise name, then opens MainActivity11 and clears the task with
 * finishAffinity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Title, description, GIF asset name and video id for the upcoming exercise; the four are
     * passed as extras when the info row opens DetailActivityClases.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ///Banner adView
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    ///timer
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; the tick handlers also divide by it to scale the progress
     * bar.
     */
    private int duration;
    //pref
    private SharedPreferences sharedPref;

    /**
     * Read by every tick; once true, the running timer cancels itself on its next tick and a later
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer is current, so the continue button and onDestroy cancel the latest one
     * and not the first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen by the arrows or the exit button, so no timer callback can
     * display progress or navigate afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; stays 0 until the first tick, and is the length
     * used when a new timer is built after a pause.
     */
    private long timeRemaining = 0;

    ///Texttospeach
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Halts the countdown while the info dialog is open; only the continue button
                // clears the flag again.
                isPaused = true;
                DialogInfoClases6Nivel1Entreno5 dialogInfoClases6Nivel1Entreno5 = new DialogInfoClases6Nivel1Entreno5(Pause_11.this);
            }
        });

        // Name of the previous exercise, spoken when the left arrow goes back to MainActivity10.
        ejercicio0Name = getResources().getString(R.string.trx_08);

        // obtener dato
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";

        // obtener textview
        TextView titulo = findViewById(R.id.titulo);

        // establecer texto en textview
        titulo.setText(ejercicioName);

        //cargar gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory because GifImageView is fed a byte array
            // rather than a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the screen just shows no animation
        }

        ///picto
        ImageView picto =  findViewById(R.id.ejer11);
        picto.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every opaque pixel in the red colour resource.
        picto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies captured by the info row's listener, which sends them to
        // DetailActivityClases.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout datos = (LinearLayout) findViewById(R.id.info);
        datos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving keeps the countdown from running out and navigating while
                // the detail screen is in front.
                isPaused = true;
                Intent nueva = new Intent(Pause_11.this, DetailActivityClases.class);
                nueva.putExtra("titulo", finalTitulo);
                nueva.putExtra("desc", finalDesc);
                nueva.putExtra("gif", finalGif);
                nueva.putExtra("video", finalVideo);
                startActivity(nueva);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences supply the "pito" (whistle) and "voz" (voice) switches; both count
        // as on when they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //tiempo pause en clase Entreno
        String duration = 60 + "";
        // The value is built as text and parsed, giving 60 seconds.
        this.duration = Integer.parseInt(duration);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Creates the TTS helper early so voice prompts can be queued from the button handlers and
        // from onFinish.
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms for the first timer.
        long timeInMilliSeconds = (this.duration * 1000);

        // Ticks are requested every 100 ms, so the bar moves smoothly even though the text only
        // shows whole seconds.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Ticks arriving after a pause or cancel stop this timer rather than updating the
                // views, which freezes timeRemaining at its last value.
                if (isPaused != true && isCanceled != true){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 so progress runs from 100 down to 0: with 60 s, 60000
                    // / 600 = 100 at the start and 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (Pause_11.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else { cancel(); }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that lands after a pause or cancel, which would
                // otherwise still move on to the next exercise.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    // Announces the exercise that MainActivity11 is about to show.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the exercise screen instant.
                overridePendingTransition( 0, 0);
                // finishAffinity removes this activity and those below it in the task, so back
                // from the exercise screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough; the
                // countdown is then paused until the user taps continue.
                Pause_11.DialogCerrarRutina dialogCerrarRutina = new Pause_11.DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareImage = findViewById(R.id.buttonShare);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system share chooser with plain text holding the app's store page.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String linkString = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,linkString);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the timer is running, so a second live timer is never
                // started.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any old timer before the new one is assigned, so only one timer keeps
                // updating the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is needed because the previous one has been cancelled. It runs
                // only for the saved timeRemaining, so the bar continues from where it stopped
                // rather than from 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused != true && isCanceled != true){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer, always against the full duration,
                            // so the bar carries on from where it stopped: 24000 ms left gives 40.
                            int progress = (int) (millisUntilFinished / (Pause_11.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else { cancel(); }

                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer, so a later pause or arrow tap also stops
                        // this replacement.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Speaks the pause prompt only when voice is on; the timer stops on its next
                    // tick because of isPaused.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot also open an exercise screen.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish here, unlike onFinish, which leaves earlier activities in the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown; the flags stop the timer before it can open
                // MainActivity11 a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; isPaused is not changed, so a
        // paused countdown stays stopped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it always asks through
        // the exit dialog and pauses the countdown.
        Pause_11.DialogCerrarRutina dialogCerrarRutina = new Pause_11.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back, like the close and continue
            // buttons, only hides the dialog; the countdown stays paused until the screen's
            // continue button is tapped.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled before finishing so no timer callback can still
                    // open MainActivity11.
                    isCanceled = true;
                    dialogo.dismiss();
                    finish();
                    // Returns to the Clase6Nivel1Entreno5 screen after this one is finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad does not affect the
        // countdown.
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
        // The banner is paused and resumed with the activity so it follows the screen's lifecycle.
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
        // Cancels the current timer so it cannot fire onFinish and start MainActivity11 after this
        // screen has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
