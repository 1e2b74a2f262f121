/*
 * Runs a 40-second rest countdown in a portrait exercise layout with a looping GIF from the assets
 * and an ad banner, and announces the next exercise when the countdown ends. Two shared flags
 * drive every timer. isPaused is set by each overlay and by the pause button, and only Continue
 * clears it. isCanceled marks that the user is leaving through previous, next or the exit dialog.
 * Each tick stores the remaining milliseconds in timeRemaining, and Continue builds a fresh timer
 * from that value, so the tick and finish logic exists in two copies that must stay alike.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.Clase5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.DialogInfoClases5Nivel2Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_15.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise named by ejercicioName. A countdown runs, and when it ends
 * the app moves on to MainActivity4. Any overlay (info, share, close dialog, pause) sets isPaused,
 * and the running timer then cancels itself on its next tick.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in whole seconds; the progress math divides by duration * 10, so it must stay
     * above zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the info, detail, share, close, pause, previous and next handlers and by Back; only
     * the Continue button clears it. The timers read it on every tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a still-running timer neither updates views nor
     * opens MainActivity4.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a tick, which Continue restarts from; it stays 0 until the
     * first tick runs.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is only spoken when going back; the other four describe this screen's
     * exercise and feed the title, the GIF and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotating the device does not recreate the activity, which would
        // start the countdown again from its full length in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown; the countdown
                // resumes only through the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from the assets into memory before display. If the asset
            // cannot be opened, the exception is dropped and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints all of it in colorRojo.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the exercise detail screen without finishing this one, so returning lands
                // here with the countdown still paused.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds of rest, which becomes a 40000 ms countdown below.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it empties from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long literal keeps the multiplication in long arithmetic.
        final long ms = duration * 1000L;
        countDownTimer = new CountDownTimer(ms, 100) {
            public void onTick(long millisUntilFinished) {

                // Each tick checks the flags and cancels the timer itself, so stopping can lag by
                // up to one 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a 0–100 scale by dividing by 400 when duration is
                    // 40. So 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int pgrss = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pgrss);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer stopped by either flag must not advance the workout, so no whistle,
                // speech or navigation happens.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to true when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    // The exercise name is spoken as the rest ends, announcing the exercise that
                    // MainActivity4 shows next.
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's back stack, so Back from MainActivity4 cannot
                // return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the exit dialog and pauses; the screen closes only if the user picks
                // Salir, otherwise the countdown waits for Continue.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the countdown stays paused after
                // returning.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts from a paused state; while the countdown runs, a tap does
                // nothing.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because its first tick would
                // otherwise cancel it at once.
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Stops the old timer in case it has not yet reached a tick that cancels it.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full 40-second range, so a resumed bar
                            // continues from where it stopped instead of refilling.
                            int pgrss = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pgrss);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit path as the first timer, including clearing the back stack.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops at its next tick, and timeRemaining
                // keeps the last value for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer stops at its next tick and its
                // onFinish cannot also open MainActivity4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces ejercicio0Name, which belongs to the exercise in
                    // MainActivity3.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, plain finish removes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity4, with the same
                // announcement a finished countdown makes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it shows the exit dialog and pauses, like the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device and loads the banner; both
        // listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity.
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
        // Canceling here keeps the current countdown from firing after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers create it with new and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog customDialog = new Dialog(context);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it, leaving isPaused set just
            // like the close and Continue buttons.
            customDialog.setCancelable(true);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = customDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = customDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = customDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so the timer does not reach onFinish and
                    // launch MainActivity4 after the user has left.
                    isCanceled = true;
                    customDialog.dismiss();
                    // After finishing, the plan screen Clase5Nivel2Entreno15 is opened.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; the user must press the Continue button on the
                    // screen.
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        }
    }
}
