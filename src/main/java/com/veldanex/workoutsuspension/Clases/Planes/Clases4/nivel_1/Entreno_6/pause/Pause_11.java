/*
 * Runs a 40-second rest countdown before the next exercise in the routine, showing that exercise's
 * name, a looping GIF and an entry to its detail screen. A CountDownTimer ticks every 100 ms,
 * updates the digits and the progress bar, and stores what is left in timeRemaining. The info,
 * detail, share, close and pause controls set isPaused, so the next tick cancels that timer;
 * Continue then builds a fresh timer from timeRemaining. A timer that runs out with neither flag
 * set whistles and speaks according to the preferences, then opens MainActivity11. The arrow
 * buttons jump to MainActivity10 or MainActivity11 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The anonymous listeners and timers created in onCreate keep running after onCreate returns, so
 * the screen's state lives in fields they all read and write.
 */
public class Pause_11 extends AppCompatActivity {

    /**
     * Spoken when the left arrow goes back to the previous exercise.
     */
    String ejercicio0Name;
    /**
     * The upcoming exercise. It is shown as the title, spoken when the rest ends or when the right
     * arrow is pressed, and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name. It is read from the app's assets below and also handed to the detail screen
     * as the "gif" extra.
     */
    String ejercicioGif;
    /**
     * Handed unchanged to the detail screen as the "video" extra.
     */
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It also sets the progress divisor, so changing it rescales the bar
     * with no other edits.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown. A running timer checks it on each tick and
     * stops itself; only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrows or by Exit in the close dialog, so that no
     * timer still alive can finish and open the next exercise as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. A canceled timer is never restarted, so this is
     * the only value Continue has to rebuild the countdown from.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, turning the device changes no orientation, so it does not recreate
        // the activity and restart the countdown from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the info dialog is open. The countdown stays halted
                // after the dialog closes, until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno6(Pause_11.this);
            }
        });

        // Read from string resources once. Every later speech call uses these exact strings.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        // Final copies so the anonymous detail listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        TextView textViewTitulo = findViewById((R.id.titulo));
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is loaded into memory before setBytes. If opening or reading fails, the
        // exception is swallowed: the screen shows no animation, but the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejerciciosIcon = findViewById((R.id.ejer11));
        ejerciciosIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces all of its colors with red, marking ejer11.
        ejerciciosIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById((R.id.image));
        image.setImageResource(R.drawable.clases_04);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen so the rest cannot run out and move on
                // behind it. Coming back lands on this screen, still paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Assigned before setUpBottomBanner, which dereferences it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPrepare = findViewById((R.id.textPausa));
        textPrepare.setText(R.string.preparate);

        // Default preferences hold the "pito" switch, which controls the whistle, and the "voz"
        // switch, which controls speech. Both read as true when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so milis below becomes 40000 and each tick divides by 400 for progress.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the fill is drawn from the opposite end and shrinks that way as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // An int product widened to long. It is exact for 40, but the int would overflow beyond
        // about 2.1 million seconds.
        long milis = duration * 1000;

        countDownTimer = new CountDownTimer(milis, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled tick calls cancel(), so this timer never resumes; Continue
                // replaces it with a new one.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds: 39900 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The result is millisUntilFinished / 400 at 40 seconds. For example, 40000
                    // gives 100, 20000 gives 50, and anything under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {
                // A timer that ends after a pause or cancel does nothing, so only an undisturbed
                // run moves on.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that is about to start on the next screen.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                // Zero animations make the switch to the exercise screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity clears this pause screen and the activities below it in the task,
                // so back from MainActivity11 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown behind the confirmation dialog. The dialog's close and
                // continue buttons only dismiss it, so the countdown stays halted until Continue
                // on this screen.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses too, because the chooser covers this screen. The countdown
                // resumes only through Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while running, so repeated taps cannot stack timers.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick; if Continue is pressed before the first
                // tick, timeRemaining is still 0 and the timer finishes at once, moving to
                // MainActivity11.
                long milis = timeRemaining;
                // The old timer may not have reached a tick that stops it yet, for example when
                // Continue follows Pause within 100 ms. Without this cancel, it would run on
                // alongside the new one once the flags are cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but counted from timeRemaining. Progress
                // still divides by the full duration, so resuming at 12000 ms shows 30 and falls
                // from there.
                countDownTimer = new CountDownTimer(milis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the pause phrase. The timer stops on its next tick, which leaves
                // timeRemaining at the previous tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Marks the countdown canceled so its next tick stops it before MainActivity10
                // opens; finish() only closes this screen, not the whole task.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise that MainActivity10 is about to show.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the running countdown so it cannot also fire onFinish and open
                // MainActivity11 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same name onFinish would, but skipping ahead plays no whistle.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, unlike the timer path, so activities below
                // this one stay in the task.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including from the detail, share or
        // info screens, even when the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops animating while the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never leaves directly; it shows the close
        // dialog and pauses.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirmation dialog inside its constructor. Callers create a new
     * instance each time and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it like the close button, leaving the
            // screen paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so no surviving timer opens the next
                    // exercise after the user chose to leave. startActivity still runs after
                    // finish(), launching the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads a banner with the listed device marked as a test device. Both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for the bottom banner.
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
        // The banner is paused and resumed along with the activity.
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
        // Canceling here keeps a running timer from updating views or starting the next exercise
        // after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
