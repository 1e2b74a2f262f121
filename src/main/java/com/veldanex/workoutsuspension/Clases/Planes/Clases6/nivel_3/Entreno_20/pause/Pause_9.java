/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's name, its
 * animated GIF and a link to its details. A CountDownTimer updates the seconds text and progress
 * bar on each 100 ms tick. When it finishes, it may whistle and speak the exercise name, then
 * opens MainActivity9 and closes the task's activities. Pause, info, share, close and back set
 * isPaused, which makes the running timer cancel itself on its next tick, and the continue button
 * starts a new timer from the saved timeRemaining. The arrow buttons set both flags and go
 * straight to MainActivity8 or MainActivity9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.DialogInfoClases6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Row of step icons; slots 11 to 15 are hidden below and slot 9 is tinted red to mark the
     * current step.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; a running timer cancels itself once it sees
     * true, and only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left by an arrow or the exit dialog, so no timer still queued can
     * navigate; the continue button also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; the continue button starts its
     * new timer from this value, so it is 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Locked to portrait, so a rotation does not recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById (R.id.buttonInfoClases);

        buttonInfo.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno20 (Pause_9.this);
            }
        });

        // Name spoken when the left arrow returns to the previous exercise; ejercicioName is the
        // exercise shown and spoken on the way forward.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejer11 = findViewById (R.id.ejer11);
        ejer11.setVisibility (View.GONE);
        ejer12 = findViewById (R.id.ejer12);
        ejer12.setVisibility (View.GONE);
        ejer13 = findViewById (R.id.ejer13);
        ejer13.setVisibility (View.GONE);
        ejer14 = findViewById (R.id.ejer14);
        ejer14.setVisibility (View.GONE);
        ejer15 = findViewById (R.id.ejer15);
        ejer15.setVisibility (View.GONE);

        TextView ejerName = findViewById (R.id.titulo);
        ejerName.setText (ejercicioName);

        gifImageView = findViewById (R.id.gifImageView);

        // load asset gif
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened,
            // the view stays empty and setup carries on with the countdown.
            InputStream inputStream = getAssets ().open (ejercicioGif);
            byte[] bytes = IOUtils.toByteArray (inputStream);
            gifImageView.setBytes (bytes);
            gifImageView.startAnimation ();
        } catch ( IOException ex ) {
        }

        ejer9 = findViewById (R.id.ejer9);
        ejer9.setImageResource (R.drawable.ic_ejercicios);
        ejer9.setColorFilter (ContextCompat.getColor (getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById (R.id.image);
        image.setImageResource (R.drawable.clases_06);

        // Final copies, so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ejeriInfo = findViewById (R.id.info);
        ejeriInfo.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                isPaused = true;

                Intent i = new Intent (Pause_9.this, DetailActivityClases.class);

                i.putExtra ("titulo", titulo);
                i.putExtra ("desc", desc);
                i.putExtra ("gif", gif);
                i.putExtra ("video", video);

                startActivity (i);
            }
        });

        mBottomBanner = (AdView) findViewById (R.id.av_bottom_banner);
        setUpBottomBanner ();

        TextView textPausa;
        textPausa = findViewById (R.id.textPausa);
        textPausa.setText (R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);

        // Rest length in seconds: 40 gives durationMs = 40000, computed in int arithmetic and then
        // widened to long.
        String durationString = "40";

        duration = Integer.parseInt (durationString);

        progressBar = findViewById (R.id.progressBar);
        // Rotated 180 degrees so the bar fills and empties from the opposite side to its default.
        progressBar.setRotation (180);

        textView = findViewById (R.id.timer);

        ttsManager = new TTSManager();
        // The same TTSManager instance speaks every announcement on this screen.
        ttsManager.init (this);

        long durationMs = duration * 1000;

        countDownTimer = new CountDownTimer (durationMs, 100) {

            @Override
            public void onTick (long millisUntilFinished) {

                // A set flag stops the timer from inside its own tick, so the text and bar keep
                // their last values until continue starts a new timer.
                if (isPaused || isCanceled) {
                    //CANCEL
                    cancel();
                } else {
                    // Whole seconds, rounded down: 39999 ms shows 39.
                    textView.setText (String.valueOf (millisUntilFinished / 1000));
                    // Dividing by duration*10 (400) maps the remaining time onto 0 to 100: 40000
                    // ms gives 100, 12000 ms gives 30 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the screen was paused or left just as time ran out, this keeps a late finish
                // from playing sounds or opening the next screen.
                if (isPaused || isCanceled) return;

                // Both the whistle ("pito") and voice ("voz") settings are on unless the user has
                // stored false.
                boolean soundPlay = sharedPref.getBoolean ("pito", true);

                if(soundPlay){
                    SoundPool.playWhistle (getApplicationContext());
                }

                boolean voicePlay = sharedPref.getBoolean ("voz", true);

                if (voicePlay) {
                    String ejercicioNameShow = ejercicioName;
                    ttsManager.initQueue (ejercicioNameShow);
                }

                progressBar.setProgress (0);

                Intent i = new Intent (Pause_9.this, MainActivity9.class);
                startActivity (i);
                overridePendingTransition (0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById (R.id.buttonClose);

        close.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The countdown is halted while the dialog is open; its close and continue buttons
                // only dismiss it, so the timer stays stopped until the continue icon is pressed.
                new DialogCerrarRutina (Pause_9.this);
                gifImageView.stopAnimation ();
                isPaused = true;
            }
        });

        ImageView share = findViewById (R.id.buttonShare);

        share.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                isPaused = true;

                final Intent intent = new Intent (Intent.ACTION_SEND);
                intent.setType ("text/plain");
                intent.putExtra (Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity (Intent.createChooser (intent, "Share with"));
            }
        });

        ImageView continu = findViewById (R.id.continuar);

        continu.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // Announces the resume with the sn_weiter string when voice is enabled.
                boolean voicePlay = sharedPref.getBoolean ("voz", true);

                if (voicePlay) {
                    String pause = getResources ().getString (R.string.sn_weiter);
                    ttsManager.initQueue (pause);
                }

                gifImageView.startAnimation ();
                isPaused = false;
                isCanceled = false;

                // Each continue starts a fresh timer from timeRemaining. Any earlier timer is
                // cancelled first, so only one can call onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for what was left: if the last tick saw 12300 ms, it
                // counts 12 s down to 0 and ends the same way as the first timer.
                countDownTimer = new CountDownTimer (timeRemaining, 100) {

                    @Override
                    public void onTick (long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            //CANCEL
                            cancel();
                        } else {
                            textView.setText (String.valueOf (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit after the last tick keeps
                        // this finish from navigating.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean ("pito", true)) SoundPool.playWhistle (getApplicationContext());
                        if (sharedPref.getBoolean ("voz", true)) {
                            String ejercicioNameShow = ejercicioName;
                            ttsManager.initQueue (ejercicioNameShow);
                        }

                        progressBar.setProgress (0);

                        Intent i = new Intent (Pause_9.this, MainActivity9.class);
                        startActivity (i);
                        overridePendingTransition (0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById (R.id.pausa);

        pausa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                // Only the flag stops the countdown: the running timer sees it on its next 100 ms
                // tick and cancels itself.
                isPaused = true;

                boolean voicePlay = sharedPref.getBoolean ("voz", true);

                if (voicePlay) {
                    String pause = getResources ().getString (R.string.sn_pause);
                    ttsManager.initQueue (pause);
                }
            }
        });

        ImageView left = findViewById (R.id.left);

        left.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Both flags are set so the timer cancels itself and any onFinish returns early;
                // finish() closes only this screen before the previous exercise opens.
                isPaused = true;
                isCanceled = true;

                boolean voicePlay = sharedPref.getBoolean ("voz", true);

                if (voicePlay) {
                    String ejercicio0NameShow = ejercicio0Name;
                    ttsManager.initQueue (ejercicio0NameShow);
                }

                Intent i = new Intent (Pause_9.this, MainActivity8.class);
                startActivity (i);
                overridePendingTransition (0, 0);
                finish ();
            }
        });

        ImageView right = findViewById (R.id.right);

        right.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Skips the remaining rest and goes to the next exercise at once, with the same
                // flags as the left arrow so the countdown cannot open MainActivity9 a second
                // time.
                isPaused = true;
                isCanceled = true;

                boolean voicePlay = sharedPref.getBoolean ("voz", true);

                if (voicePlay) {
                    String ejercicioNameShow = ejercicioName;
                    ttsManager.initQueue (ejercicioNameShow);
                }

                Intent i = new Intent (Pause_9.this, MainActivity9.class);
                startActivity (i);
                overridePendingTransition (0, 0);
                finish ();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart ();

        // Restarts the GIF whenever the activity becomes visible again, whatever isPaused says;
        // the countdown keeps whatever state the flags left it in.
        gifImageView.startAnimation ();
    }

    @Override
    protected void onStop() {
        super.onStop ();

        gifImageView.stopAnimation ();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina (Pause_9.this);
        gifImageView.stopAnimation ();
        isPaused = true;
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice (DEVICE_ID)
                .build ();

        mBottomBanner.loadAd (adRequest);

        mBottomBanner.setAdListener (new AdListener() {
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
        super.onResume ();
        // Null check keeps the lifecycle calls from failing if the banner has not been assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume ();
        }
    }

    @Override
    public void onPause() {
        super.onPause ();
        if (mBottomBanner != null) {
            mBottomBanner.pause ();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy ();
        // Stops the timer when the activity is destroyed, so its onFinish cannot start
        // MainActivity9 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy ();
        }
    }

    /**
     * Its constructor builds and shows the exit confirmation dialog at once; the instance itself
     * is not kept, and the dialog's buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (final Context context) {

            final Dialog dialog = new Dialog (context);

            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setCancelable (true);
            // Transparent window background, so only the layout's own shape shows around the
            // dialog content.
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
            dialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerador = dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById (R.id.buttonContinuar);

            buttonCerador.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    dialog.dismiss ();
                }
            });

            buttonSalir.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // Marked cancelled before finishing, so any queued tick cancels the timer and
                    // onFinish returns without opening the next exercise.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();

                    // Returns to the plan screen for this workout.
                    startActivity (new Intent (getApplicationContext(), Clase6Nivel3Entreno20.class));
                }
            });

            buttonContinuar.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // Dismisses only; isPaused stays true, so the countdown still waits for the
                    // continue icon.
                    dialog.dismiss ();
                }
            });

            dialog.show();
        }
    }
}
