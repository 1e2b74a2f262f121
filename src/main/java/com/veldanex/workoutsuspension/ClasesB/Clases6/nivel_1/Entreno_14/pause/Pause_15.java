/*
 * Runs a 55-second "get ready" countdown between exercises. The countdown drives a number and a
 * progress bar, and when it runs out it whistles, speaks the next exercise name and opens
 * MainActivity15. Pause, info, share, close and back all set isPaused; the running timer then
 * cancels itself on its next tick and its onFinish returns early, and continue builds a fresh
 * timer from timeRemaining. The left and right arrows skip the wait, and a nested dialog lets the
 * user quit to the workout's start screen. A bottom banner ad is loaded in onCreate and follows
 * the activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 55 in onCreate. It is also the base of the divisor that
     * turns remaining milliseconds into a progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * ejercicioName is both the title here and the name spoken when moving forward. ejercicio0Name
     * is spoken only when going back with the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    ImageView ejer8, ejer9, ejer10;
    /**
     * The indicator icons 11 to 15 are looked up only to be hidden, because this workout has ten
     * exercises.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * When this is true, onTick cancels the timer and onFinish returns without navigating. Only
     * the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrows or the quit button. Continue also clears
     * it, together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen by a live tick, which continue resumes from. For example,
     * if the last tick before a pause reported 20300 ms, the new timer starts at 20300 ms.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the exercise list pauses the countdown. Closing the list does not resume it;
        // only the continue button does.
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases6Nivel1Entreno14(Pause_15.this);
                    }
                });

        // Data for this step: the upcoming exercise is trx_08 and the previous one is trx_07. The
        // GIF asset name uses the same key as the upcoming exercise.
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif= "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        ImageView mImageView = null;

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF previews the upcoming exercise. A failed asset read is ignored and leaves the
        // view without animation.
        gifImageView= findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); gifImageView.setBytes(bytes); gifImageView.startAnimation();
        } catch (IOException e) { }

        // Tints the tenth indicator icon red, which matches trx_08 being row 10 in the info
        // dialog.
        mImageView = findViewById(R.id.ejer10);
        mImageView.setImageResource(R.drawable.ic_ejercicios);
        mImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagRutinas = findViewById(R.id.image);
        imagRutinas.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous info listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Pausing before the detail screen opens keeps the countdown from running out and
        // navigating away while the user is reading.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titulo1);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks toward the opposite end as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the timer starts, so onFinish and the buttons have an
        // engine to queue speech on.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. The timer checks the flags on each tick and cancels itself. A pause
        // therefore takes effect within about 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // The progress value is worked out like this: duration * 10 is 550, so 55000 ms left
            // gives 100, 27500 ms gives 50, and the value reaches 0 at the end. The number shown
            // uses integer division, so 54999 ms shows 54.
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on live ticks, so after a pause it holds the last value shown
                    // before the pause.
                    timeRemaining = millisUntilFinished;
                }
            }
            // The flag check stops a timer that reaches its end after a pause or a leave from
            // still opening the next screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The pito and voz preferences default to true, so the whistle and speech stay on
                // until they are turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNexttts = ejercicioName;
                    ttsManager.initQueue(ejercicioNexttts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation. finishAffinity then finishes
                // this activity and those below it with the same affinity in the task, so back
                // from the next screen does not return here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView btnClose =  this.findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) {
                // The dialog appears over a paused countdown. Dismissing the dialog with its close
                // or continue buttons leaves the countdown paused until the main continue button
                // is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare =  this.findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener()

        {
            @Override public void onClick(View v) {
                // Sharing pauses the countdown because the chooser covers this screen.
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
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isPaused) return;
                        // The resume phrase is queued before the new timer starts.
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter= getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
                        // A new timer is started from timeRemaining, and continue cancels the
                        // old one first. Clearing the flags first keeps the new timer from
                        // cancelling on its first tick.
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        long millisInFuture = timeRemaining;

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {

                            // Same tick logic as the first timer. Progress still divides by the
                            // full 55 s, so a resumed bar continues from where it stopped; for
                            // example, 20000 ms left gives 36.
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            // Same end sequence as the first timer: whistle, speak the next name,
                            // open MainActivity15 and finish the activities below.
                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String ejercicioNexttts = ejercicioName;
                                    ttsManager.initQueue(ejercicioNexttts);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the flag is set here. The running timer cancels itself on its next
                        // tick, and timeRemaining keeps the last value that was shown.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String pause= getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pause);
                        }
                    }
                });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Both flags are set, so the running timer cancels and cannot run onFinish
                        // after this handler has opened another screen.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNexttts = ejercicio0Name;
                            ttsManager.initQueue(ejercicioNexttts);
                        }
                        // Uses finish rather than finishAffinity, so only this activity closes and
                        // the ones below it stay.
                        Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    // Skips the rest of the countdown and opens the next exercise at once,
                    // speaking its name just as onFinish would.
                    @Override public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNexttts = ejercicioName;
                            ttsManager.initQueue(ejercicioNexttts);
                        }
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
    }

    /**
     * Restarts the GIF each time the activity becomes visible, whether or not the countdown is
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It pauses the countdown and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner, non-static class, so its listeners can set isCanceled and call finish on the
     * enclosing activity. Constructing it shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView btnClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Quit sets isCanceled, closes this screen and opens the workout's start screen. If a
            // timer is still ticking, it cancels on its next tick.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                }
            });

            // Continue in this dialog only dismisses it. The countdown stays paused until the main
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds one ad request that includes the test device id and loads it into the bottom banner.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() { }
        });
    }

    /**
     * The banner's resume and pause follow the activity's own lifecycle calls, with a null check
     * on the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancels the timer so it cannot tick or finish after the activity is destroyed, then destroys
     * the banner.
     */
    @Override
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
