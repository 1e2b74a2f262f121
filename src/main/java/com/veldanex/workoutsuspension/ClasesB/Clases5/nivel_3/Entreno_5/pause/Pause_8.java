/*
 * Runs a 50-second rest countdown before the next suspension exercise, with that exercise's
 * looping GIF, its title and step controls, and opens MainActivity8 when time runs out. A timer
 * kept in countDownTimer ticks every 100 ms, writing the seconds left, a progress percent and
 * timeRemaining. The isPaused and isCanceled flags let the controls stop it: the timer cancels
 * itself on the next tick that sees a flag, and onFinish returns early. Continuar clears both
 * flags and starts a replacement timer from timeRemaining. Whistle and speech follow the "pito"
 * and "voz" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("WeakerAccess")
public class Pause_8 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Added as a test device to the banner request made in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, 50 here. Dividing by duration * 10 keeps the bar between 0 and 100
     * for any length.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and arrow controls, and cleared only by
     * continuar. While true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the exit dialog's leave button. Its effect on the timers matches
     * isPaused, and continuar resets it as well.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Remaining milliseconds recorded on each live tick. A resumed timer starts from here, so the
     * countdown continues within one 100 ms tick of where it stopped.
     */
    private long timeRemaining = 0;
    /**
     * The current exercise name is spoken going forward and at the end of the countdown;
     * ejercicio0Name is spoken going back. The GIF, video and description values go to the detail
     * screen.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Sets up the exercise data, views, banner, speech and the first countdown, and wires the
     * controls. The first timer is started here only.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The class info dialog pauses the countdown. Because only continuar clears isPaused,
        // closing that dialog leaves the rest stopped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(Pause_8.this);
            }
        });

        // The previous and current names come from trx_05 and trx_06, and the description reads
        // the same resource as the name. The GIF names an asset file, and the video value is
        // passed as is.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // A failed asset read is swallowed by the empty catch, and setup continues without GIF
        // bytes.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));//gif from the assets folder
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Highlights this step by giving the ejer8 icon the exercise drawable tinted with
        // colorRojo. SRC_IN keeps the shape and replaces the colours.
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies for the anonymous info listener, taken once at this point.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // The detail screen is opened only after pausing, so on return the rest stays stopped
        // until continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The banner is loaded before the countdown starts. The later lifecycle methods guard
        // against a null banner.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences supply "pito" and "voz"; each read falls back to true when the key
        // is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_8.this);
        // A parsed constant, which gives 50 seconds.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation makes the shrinking fill draw from the other end of the bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be ready before the timer runs, since onFinish and the buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50,000 ms, computed in int before widening to long, which is well within
        // range.
        long timeInMillis = duration * 1000;

        // Stored in countDownTimer so that continuar and onDestroy can reach it; it ticks every
        // 100 ms.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            // Either flag makes the tick cancel the timer and skip the update, so timeRemaining
            // keeps the last live value for resuming.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by truncating division, so 8,750 ms shows "8".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 50 * 10 = 500 ms per percent. For example, 40,000 ms left gives 80, and
                    // 49,999 ms gives 99.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Ignored when paused or cancelled, so a timer ending after a pause or after
                // leaving opens nothing.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken next-exercise name are controlled separately.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so only MainActivity8's stack remains.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close icon shows the exit dialog and pauses. Choosing to stay does not restart the
        // timer.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a fixed link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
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
            public void onClick(View view) {
                // Ignored unless paused, so repeated presses while running never start a second
                // timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                // Clearing both flags lets the new timer's ticks run. A timer started earlier
                // is cancelled first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long newTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from timeRemaining. For
                // example, from 12,300 ms the text shows 12 and the bar sits near 24 percent
                // (12,300 / 500 = 24).
                countDownTimer = new CountDownTimer(newTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_8.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Stops the GIF and flags the timer, announcing the pause by voice when "voz" is on.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick. Otherwise its
                // onFinish would also open MainActivity8 after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                // Steps back to MainActivity7. finish() ends only this screen, whereas onFinish
                // uses finishAffinity.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the remaining rest. It goes where a completed timer goes and speaks the same name,
        // but finishes only this activity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Animación del GIF.-
    protected void onStart() {
        // Restarts the GIF each time the activity becomes visible; the countdown state is left
        // untouched.
        super.onStart();
        gifImageView.startAnimation();
    }

    protected void onStop() {
        // Stops the GIF once the activity is no longer visible.
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the exit dialog and pauses, matching the close icon.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creates and shows the exit dialog entirely in its constructor. The instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog. Like its close icon and continue button, this leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown before leaving, so its onFinish cannot open
                    // MainActivity8 after the user has quit the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase5Nivel3Entreno5 through the application context once this screen
                    // is finishing.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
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

    //############# AdMob!! #############//
    private void setUpBottomBanner() {
        // The test device ID goes into the request. Neither listener callback does anything.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner pauses and resumes together with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Cancels the current timer, the original one or the latest from continuar, then destroys the
     * banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
