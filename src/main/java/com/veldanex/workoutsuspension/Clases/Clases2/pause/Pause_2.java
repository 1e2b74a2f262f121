/*
 * Counts down a 40-second rest before the exercise that MainActivity2 opens, and shows that
 * exercise's name, animated GIF, description link and a bottom banner. Each button handler and
 * both countdown timers share the isPaused and isCanceled flags. A tick that finds either flag set
 * cancels its own timer, and timeRemaining keeps the last ticked value so Continue can start a
 * fresh timer from that point. When a timer finishes with both flags clear, it can whistle and
 * speak the exercise name, then opens MainActivity2. Left, right and the exit dialog leave the
 * rest screen for MainActivity1, MainActivity2 or Clase2Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases2.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Clases.Clases2.DialogInfoClases2NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Clases2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Created in onCreate before any handler that queues speech is attached.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; the progress value divides remaining milliseconds by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts the rest and cleared only by Continue. Both timers
     * check it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through the exit dialog, left or right, so that a pending timer
     * callback cannot open MainActivity2. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, used as the length of the timer that Continue
     * builds. Updates come at most every 100 ms, so a resume may repeat up to that much time.
     */
    private long timeRemaining = 0;
    /**
     * Only spoken when the left button goes back to MainActivity1.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed unchanged to DetailActivityClases with the title, description and GIF name.
     */
    String ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock, so the activity and its running timer are never recreated by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.z02);

        // Ejercicio actual
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Set nombre ejercicio
        TextView tituloTextView = (TextView) findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        // Set gif ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the asset fully into a byte array for the view. On IOException nothing is
            // loaded and the rest runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = (ImageView)findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        int icolor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN paints the icon in solid colorRojo while keeping its outline, to mark the current
        // exercise's slot.
        imageView.setColorFilter(icolor, PorterDuff.Mode.SRC_IN);

        ImageView myImageView = (ImageView)findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_02);

        // Set información sobre el ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The rest is paused before the detail screen opens. Coming back keeps it paused
                // until Continue is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Barra de abajo de los anuncion de Ads
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped as its value falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // enable Text to Speech feature
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Multiplied as a long: 40 * 1000L = 40000 ms.
        final long duration2 = duration * 1000L;

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the info dialog is created and stays paused after
                // it closes, until Continue is pressed.
                isPaused = true;
                DialogInfoClases2NoEquip dialogInfo = new DialogInfoClases2NoEquip(Pause_2.this);
            }
        });

        // Ticks every 100 ms. For example, at 30250 ms left the label shows 30 (integer division
        // by 1000), and progress is 30250 / 400 = 75. A tick that finds either flag set cancels
        // this timer instead of drawing.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress percentage
                    progressBar.setProgress(progress); // Update the progress bar
                    timeRemaining = millisUntilFinished; // update time remaining
                } else {
                    cancel(); // cancel the timer
                }
            }

            public void onFinish() {
                // Checked again because a flag may have changed after the final tick.
                if (isPaused || isCanceled) return;

                // Both preference keys default to true, so sound and voice are on until the
                // settings store false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // Whistle
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); // Voice
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this pause screen and every activity below it in the task,
                // so MainActivity2 becomes the only screen left and back cannot return into the
                // finished routine.
                finishAffinity();
            }
        }.start();

        // Close button
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog is enough to show it. The countdown and GIF are paused
                // at the same time.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, and returning from it does not restart the
                // countdown.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue only acts after something has paused the rest.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text); // Voice
                }

                // Restarts the GIF and clears both flags before the new timer starts, so its first
                // tick is not cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled. For example, pausing at 12600 ms
                // resumes with a 12600 ms timer that shows 12 and progress 31.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has normally cancelled itself on a paused tick already. This
                    // call makes sure it cannot tick or finish again.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is unchanged, so the resumed timer uses the same 0–100
                            // scale as the first one.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress percentage
                            progressBar.setProgress(progress); // Update the progress bar
                            timeRemaining = millisUntilFinished; // update time remaining
                        } else {
                            cancel(); // cancel the timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same exit rule as the first timer's onFinish, so pausing near zero still
                        // stops the jump to MainActivity2.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text); // Voice
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Pause
        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag; the active timer cancels itself within one 100 ms tick and
                // keeps its remaining time.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); // Voice
                }
            }
        });

        // Left
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, matching the screen that opens next.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text); // Voice
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Left and Right use finish() instead of finishAffinity(), so earlier activities
                // stay on the back stack. isCanceled is set first so any running timer cancels on
                // its next tick and cannot also reach onFinish and open MainActivity2.
                finish();
            }
        });

        // Right
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the remaining rest and opens MainActivity2 at once. The flags keep the
                // current timer from opening it again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); // Voice
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation; an unpaused countdown keeps running while the screen is
        // hidden.
        gifImageView.stopAnimation();
    }

    // Cuadro de diálogo para cerrar la rutina activado desde el botón de cerrar
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog from its constructor, so callers keep no reference. The
         * X and the continue button only dismiss it, which leaves the countdown paused until the
         * screen's Continue is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog just as the X does.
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
                    // Stops any pending timer callback from opening MainActivity2 after the user
                    // has chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only schedules the close, so starting Clase2Activity right after
                    // still works from this activity.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2Activity.class));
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
    public void onBackPressed() {
        // Back never reaches super, so it cannot leave the screen directly. It pauses the
        // countdown and asks through the exit dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a test-device ad request and loads it into the bottom banner. The attached listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the ad.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null check guards the banner's lifecycle calls, which mirror the activity's resume,
        // pause and destroy.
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
        // Cancels the current timer so no tick or onFinish touches the views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
