/*
 * Runs a 40-second countdown screen in a workout sequence, shown as a "get ready" step before the
 * exercise it names. When the countdown ends it can whistle and speak the exercise name, then open
 * MainActivity8. The timer runs on 100 ms ticks and checks two shared flags, isPaused and
 * isCanceled, on every tick. The pause, info, share, close and back actions set isPaused, which
 * stops the timer. The continue button starts a new timer from the last saved remaining time. The
 * left and right arrows set both flags and jump to MainActivity7 or MainActivity8 straight away.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One activity step in a chain: each arrow or the end of the timer starts another activity, and
 * this one finishes.
 */
public class Pause_8 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves or covers the screen; the running timer reads it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned for good; the left and right arrows and the exit button in
     * the close dialog set it, so a timer still ticking stops without opening the next screen.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that ran; the continue button uses this value as the
     * length of its new timer.
     */
    private long timeRemaining = 0;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    // Test device id for ad requests.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Sets up the exercise texts, GIF, ad banner and every button, and starts the countdown
     * straight away, so the timer is already running when the screen first appears.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno15 clase5Nivel1Entreno15 = new DialogInfoClases5Nivel1Entreno15(Pause_8.this);
            }
        });

        // ejercicio0Name is spoken when going back to the previous step, and ejercicioName is
        // spoken when moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the GIF from assets as bytes before starting it; if the asset can't be read, the
        // IOException is ignored and no animation plays.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch(IOException e){}

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo);
        ejer8.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener below put these values into the intent
        // extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF and video of the exercise under
        // the keys "titulo", "desc", "gif" and "video", and pauses the countdown first.
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent secActivity = new Intent(Pause_8.this, DetailActivityClases.class);
                secActivity.putExtra("titulo", titulo1);
                secActivity.putExtra("desc", desc);
                secActivity.putExtra("gif", gif);
                secActivity.putExtra("video", video);
                startActivity(secActivity);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; the tick and progress maths below depend on it.
        duration = Integer.parseInt("40");
        progressBar =  (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it shrink from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds become 40000 ms, and the timer ticks every 100 ms.
        long millis = duration*1000;
        countDownTimer = new CountDownTimer(millis, 100) { // adjust the milli seconds here
            public void onTick(long millisUntilFinished) {
                // Every tick checks the flags and the timer cancels itself. A pause takes effect
                // within one 100 ms tick. The last value written to timeRemaining is where a resume
                // starts from.
                if(!isPaused && !isCanceled) { // If isPaused or isCanceled is true then cancel the countdowntimer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 gives a percentage: at 40000 ms left the value is
                    // 40000/400 = 100, and at 20000 ms it is 50, so the bar runs from 100 down to
                    // 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or cancelled countdown must not move on to the next screen, even if
                // onFinish still fires.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences both default to true, so the whistle and the
                // voice play unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);

                Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next exercise starts with an empty back stack.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina DialogClose = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while paused; a second tap during a running countdown would otherwise
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels the old timer before starting the new one, so only one timer updates
                    // the shared views and timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer lasts only timeRemaining. For example, a pause at 25300 ms resumes
                // at about 25 seconds while duration stays at 40, so the bar picks up at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) { // If isPaused or isCanceled is true then cancel the countdowntimer
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage as the first timer: it still divides by the full
                            // duration, so the bar goes on from where it stopped instead of
                            // refilling.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining= millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard and end-of-countdown steps as the first timer, so a resumed
                        // countdown ends the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Pauses without cancelling, so the continue button can resume from timeRemaining.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and blocks any later
                // onFinish before this screen hands over.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Going back uses finish() instead of finishAffinity(), so only this screen is
                // removed from the stack.
                Intent nextActivity = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the same next screen that
                // the end of the timer would open.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor, so creating an instance
     * is enough to display it; callers keep no reference.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key can dismiss the dialog; like the close
            // and continue buttons, this leaves isPaused true, and the countdown stays stopped
            // until the continue button on the screen is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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
                    // Marks the countdown as cancelled before leaving, so the stopped timer can't
                    // resume or finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the routine returns to the Clase5Nivel1Entreno15 screen, not to the
                    // previous exercise.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again; this changes only the
        // animation, and isPaused keeps its value.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the exit dialog opens and the countdown pauses, and
        // the activity is not closed here.
        DialogCerrarRutina DialogClose = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // The request is built with the test device id, and the banner loads it; both listener
        // callbacks are empty, so ad events change nothing on this screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The banner is null-checked before it is paused, resumed or destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any tick or onFinish from touching views or starting activities
        // after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
