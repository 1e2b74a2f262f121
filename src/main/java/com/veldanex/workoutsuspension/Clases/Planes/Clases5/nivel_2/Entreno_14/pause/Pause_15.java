/*
 * Runs a 40-second get-ready countdown for one exercise in a workout sequence, showing that
 * exercise's name and looping GIF, then opens the next exercise screen when the countdown ends.
 * onCreate wires everything: it loads the strings and GIF, starts a CountDownTimer whose ticks
 * update the seconds text and progress bar, and attaches handlers for info, share, close, pause,
 * continue, back and next. Those handlers share the isPaused and isCanceled flags with the timer
 * callbacks. Setting either flag makes the next tick cancel the timer and makes onFinish do
 * nothing, while continue builds a fresh timer from timeRemaining. The lifecycle methods start and
 * stop the GIF, pause and resume the banner ad, and cancel the timer on destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 40 in onCreate. Both timers also use it to scale the
     * progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Default shared preferences; both timers and the voice cues read the "pito" and "voz" flags
     * from it, each defaulting to true when absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the countdown. The timer is not stopped directly: its next
     * tick sees the flag and cancels itself, and onFinish returns early. Only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set when leaving through back, next or the close dialog's exit button. Like isPaused, it
     * stops ticks and blocks onFinish, so a screen being left does not also launch MainActivity15.
     * Only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It starts at 0 and only onTick
     * writes it, so a resume before any tick would build a timer of length 0.
     */
    private long timeRemaining = 0;
    //Test
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Exercise texts and asset names used by the title, detail screen and voice cues.
     * ejercicio0Name is only spoken when stepping back to MainActivity14.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //CLicklistener de la imagen Info
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // The info icon halts the GIF and the countdown before constructing the info dialog. The
        // countdown stays halted until continue is pressed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno14 dialog = new DialogInfoClases5Nivel2Entreno14(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        //Carga el gif del ejercicio desde assets
        try {
            // The whole asset is read into memory and handed to the GIF view as bytes. If opening
            // or reading fails, the exception is caught and the view gets no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }
        //A la imagen ejer15 se le cambia la imagen y se le aplica un cambio de color
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape but paints it entirely in the red colour resource.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_05);
        //Boton Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout botonDesc = findViewById(R.id.info);
        botonDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown before opening DetailActivityClases; the user resumes it
                // with continue after returning.
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Texto de estado
        TextView textViewStatus = findViewById(R.id.textPausa);
        textViewStatus.setText(R.string.preparate);

        //Cronometro
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 40 seconds; the preferences loaded just above are not consulted
        // for it.
        String durationString = "40";
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses the direction it fills and drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before any timer or handler can call initQueue on it.
        ttsManager.init(this);


        // 40 * 1000 = 40000 ms in total, with 100 as the tick interval argument. The tick text is
        // whole seconds truncated, so 39999 ms shows 39.
        mCountDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long msUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(msUntilFinished / 1000));
                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50,
                    // and anything under 400 ms gives 0. The value is therefore the percentage of
                    // the full 40 seconds still left, including in a resumed timer.
                    int progressValue = (int) (msUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = msUntilFinished;
                } else {
                    // The timer cancels itself from inside its own tick the first time it sees a
                    // pause or cancel flag. timeRemaining keeps the value from the previous tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Even if the last tick did not run, a set flag keeps the finish from playing cues
                // or leaving the screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The bar is zeroed explicitly because the last tick may have left it at a small
                // value such as 0 to 2.
                progressBar.setProgress(0);
                Intent pause = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the task,
                // so back from MainActivity15 does not return to this screen.
                finishAffinity();
            }
        };
        mCountDownTimer.start();

        /**********************
         Cerrar rutina
         ***********************/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon opens the exit dialog and halts the countdown. Dismissing the
                // dialog leaves it halted until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /**********************
         Compartir
         ***********************/
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then offers the app's store link as plain text through a
                // system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        /**********************
         Continuar el timer despues de que este pausado
         ***********************/
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing unless something has paused the countdown, so repeated
                // taps cannot stack timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is read before the old timer is cancelled. Any still-running
                // timer is cancelled so that only the new one drives the text and the bar.
                long timeRemainingMilliseconds = timeRemaining;
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Resuming creates a fresh timer from the saved remaining time, because a cancelled
                // timer here is not restarted.
                mCountDownTimer = new CountDownTimer(timeRemainingMilliseconds, 100) {
                    @Override
                    public void onTick(long msUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(msUntilFinished / 1000));
                            int progressValue = (int) (msUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = msUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent pause = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(pause);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                mCountDownTimer.start();
            }
        });
        /**********************
         Pausar el timer del entrenamiento
         ***********************/
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and stops the GIF. The running timer cancels itself on
                // its next tick, within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //Volver atras y siguiente
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating so that neither a pending tick nor onFinish
                // acts on this screen again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent back = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(back);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished here.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown: it announces the upcoming exercise and opens
                // MainActivity15 right away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent next = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if the countdown is still paused; the flags are not
        // changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible. Timer state is left untouched.
        gifImageView.stopAnimation();
    }

    //Back Button functions
    @Override
    public void onBackPressed() {
        // super is not called, so back does not leave directly. It opens the exit dialog and
        // pauses, the same as the close icon.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Dialog asking whether to leave the routine
     */
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor; callers do not need to keep the
         * instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it like the
            // close and continue buttons. In each of these cases isPaused stays set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sets isCanceled before finishing so that the halted timer can never complete
                    // and launch MainActivity15. The user then returns to the
                    // Clase5Nivel2Entreno14 screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class));

                }
            });
            // This only dismisses the dialog; the countdown itself resumes only through the
            // screen's continue button.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Setup bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks are empty, so
        // load and close events have no effect.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is in the background; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, the first one or the one continue created, and then
        // destroys the banner view.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
