/*
 * Shows a timed rest screen for one exercise: it loads the exercise title, description and looping
 * GIF, then runs a 50-second countdown that updates a text timer and a progress bar every 100 ms.
 * The shared flags isPaused and isCanceled drive the flow. Pause, info, share, close and back set
 * isPaused, which makes the running timer cancel itself on its next tick while timeRemaining keeps
 * the last live value. Continue clears the flags and starts a fresh timer from timeRemaining. When
 * a countdown ends unpaused, it may whistle and speak the exercise name, then opens MainActivity13
 * and calls finishAffinity; the left and right arrows jump to MainActivity12 or MainActivity13 at
 * once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"squid:S1172", "squid:S1104", "squid:S1126"})
public class Pause_13 extends AppCompatActivity {

    // Passed to addTestDevice when the banner's ad request is built.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    // Full countdown length in seconds; it sets the first timer's length and is the 100% reference
    // for the progress bar on every timer.
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    // Set by every control that interrupts or leaves the countdown; while true, onTick cancels the
    // timer and onFinish does nothing.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    // Set when leaving through the arrows or the exit dialog, so a timer still running stops
    // instead of navigating again; only Continue clears it.
    private boolean isCanceled = false;
    // Last millisUntilFinished seen by a live tick, and the length Continue gives its new timer;
    // it stays 0 until the first live tick has run.
    private long timeRemaining = 0;

    // ejercicioName and its description, GIF and video describe the upcoming exercise;
    // ejercicio0Name is spoken only when the left arrow goes back.
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

@SuppressLint({"DefaultLocale", "ResourceType"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Locks the screen to portrait before the layout is inflated.
       this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF, pauses the countdown and then constructs the info dialog
        // for this plan level.
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                @SuppressWarnings("unused") DialogInfoClases7Nivel3 dialogInfo = new DialogInfoClases7Nivel3(Pause_13.this);

            }
        });


        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName =  getResources().getString(R.string.z39);
        ejercicioDesc  =  getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be read
            // the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ImageView nameEjer = (ImageView) findViewById(R.id.ejer13);
        nameEjer.setImageResource(R.drawable.ic_ejercicios);
        nameEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies captured by the info listener below, holding the values as set at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Tapping the info area pauses and opens DetailActivityClases with title, description, GIF
        // asset name and video id as extras.
        LinearLayout LLinfo = (LinearLayout) findViewById(R.id.info);
        LLinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(Pause_13.this, DetailActivityClases.class);
                mainIntent.putExtra("titulo", titu);
                mainIntent.putExtra("desc", des);
                mainIntent.putExtra("gif", g);
                mainIntent.putExtra("video", v);
                startActivity(mainIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences supply the "pito" and "voz" switches; both count as on when unset.
        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds, so the first timer runs for 50000 ms.
        duration = Integer.parseInt("50");

        progressBar  = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView  = (TextView) findViewById(R.id.timer);
        // Initialised here, before any timer or button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Continue does nothing while the countdown runs, so only one timer counts down.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                // On a live tick the text shows whole seconds left and progress is millis divided
                // by duration*10: with 50 s, 50000 ms gives 100, and 25000 ms gives 50 with the
                // text showing 25. Once paused or cancelled, the timer calls cancel() on itself
                // instead, leaving timeRemaining at the last live value.
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Guard so a timer that reaches its end after a pause or navigation plays no sound
                // and opens no screen.
                if (isPaused || isCanceled) return;
                // A whistle and then the spoken exercise name mark the start of the exercise, each
                // only when its preference is on.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String speech = ejercicioName ;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                // Moves on to the exercise screen with no transition; finishAffinity also closes
                // activities below this one in the task that share its affinity.
                Intent mainIntent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The close icon shows the exit dialog and pauses; the dialog's buttons then decide
        // between resuming by hand and leaving.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                @SuppressWarnings("unused") DialogCerrarRutina onExitDialog = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses first, then sends the store address as plain text through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
                sendMailIntent.setType("text/plain");
                sendMailIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendMailIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isPaused) return;
                // Speaks the resume phrase, restarts the GIF and clears both flags so the new
                // timer's ticks are live.
                if (sharedPref.getBoolean("voz", true)){
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the reference is replaced, so no earlier
                // instance keeps running unreferenced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same 100 ms tick, and progress still divides
                // by the full duration, so the bar continues where it stopped. For example, paused
                // at 30000 ms, the new timer starts at 30000 and its first live tick sets progress
                // to about 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Same end handling as the first timer: the guard, optional whistle and
                        // speech, then MainActivity13 and finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName ;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF and sets the flag; the running timer notices on its next tick and
        // cancels itself, and the pause phrase is spoken when voice is on.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Setting both flags before leaving turns any pending tick or finish into a no-op; it then
        // speaks the previous exercise name, opens MainActivity12 and finishes only this activity.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent mainIntent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips the rest early, opening the same MainActivity13 the countdown would reach, but
        // ending with finish instead of finishAffinity.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speech = ejercicioName ;
                    ttsManager.initQueue(speech);
                }
                Intent mainIntent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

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

    @Override
    public void onBackPressed() {
        @SuppressWarnings("unused") DialogCerrarRutina onExitDialog = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

// Builds and shows a cancelable, untitled dialog with a transparent background. The close icon and
// the continue button only dismiss it, leaving isPaused set, so the user must still press
// Continue. The exit button marks the countdown cancelled, finishes this activity and opens
// Clase7ActivityNivel_3.
@SuppressWarnings("ConstantConditions")
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

        final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        final Button buttonCerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
        final Button buttonOK = (Button) dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
                // isCanceled is set before finishing so the running timer cannot move on to
                // MainActivity13 after the exit.
                isCanceled = true;
                dialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class ));
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

    // Requests a banner ad with DEVICE_ID registered as a test device; the listener's callbacks
    // are empty.
    private void setUpBottomBanner(){
        @SuppressWarnings("ConstantConditions") AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    // Forwards the activity's resume to the banner when it exists.
    public void onResume() {
        super.onResume();
        if (mBottomBanner !=  null) {
            mBottomBanner.resume();
        }
    }

    // Forwards the activity's pause to the banner when it exists.
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=  null) {
            mBottomBanner.pause();
        }
    }

    // Cancels whichever timer countDownTimer last referenced, then destroys the banner.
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
