/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, its GIF from
 * the assets and a bottom ad banner. onCreate wires every control and starts a CountDownTimer. Its
 * ticks write the seconds shown, the progress bar and timeRemaining. The buttons share the
 * isPaused and isCanceled flags with the timer: a tick that sees either flag cancels the timer,
 * and onFinish then does nothing. Continue builds a fresh timer from timeRemaining. A timer that
 * finishes unhindered plays the optional whistle and voice cue and opens MainActivity6, while the
 * arrows jump straight to MainActivity5 or MainActivity6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Used only in setUpBottomBanner, where it is registered as a test device on the banner's
     * AdRequest.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Title, description, GIF asset file name and video id of the upcoming exercise; set once in
     * onCreate and also handed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Name of the previous exercise, spoken when the left arrow returns to MainActivity5.
     */
    String ejercicio0Name;

    /**
     * Countdown length in seconds; the tick handlers divide milliseconds left by duration * 10 to
     * get the progress value.
     */
    private int duration;

    private ProgressBar progressBar;

    private TextView textView;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    /**
     * Raised by pause, info, detail, share, close and back; while true, a running timer cancels
     * itself on its next tick, and only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting; continue cancels and replaces it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left (arrows or the exit dialog); unlike isPaused it stays
     * set, and both flags also make onFinish return early.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which continue uses as the new timer's length;
     * it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before the info dialog opens; closing that dialog does not resume the
                // countdown, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if it can't be opened the
            // exception is swallowed, the view stays empty and the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final local copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                // Pauses before the detail screen opens; on return onStart restarts the GIF, but
                // the countdown waits for continue.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textview_title = findViewById(R.id.textPausa);
        textview_title.setText(R.string.preparate);

        // Default preferences supply the "pito" switch for the whistle and the "voz" switch for
        // speech; both read as true when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 60 seconds; because it is parsed from a string, a non-numeric value here would
        // throw NumberFormatException inside onCreate.
        String texto = "60";
        duration = Integer.parseInt(texto);

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it fills and drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS helper is initialised here, before any initQueue call from the timer or the
        // listeners.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, with a tick requested every 100 ms.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms left shows 59 and the last 999 ms
                    // show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    long i = millisUntilFinished / (duration * 10L);
                    // Example: 45000 ms left gives 45000 / (60 * 10) = 75.
                    int it = (int) i;
                    progressBar.setProgress(it);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause takes effect: the timer stops itself, and timeRemaining
                    // keeps the value from the previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or exit does nothing, so no navigation
                // happens once the user has paused or left.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Clears the bar before the screen changes.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those under it in the same task, so back
                // from MainActivity6 does not land here again.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused at the
                // same time and stays paused if the dialog is only dismissed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pauses while the system share chooser is open; the countdown resumes only
                // through continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While the countdown is running continue has no effect; only a paused countdown
                // is rebuilt.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags must be clear before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                // Example: paused with 45000 ms left, the new timer runs 45000 ms and its first
                // tick shows 45 and progress 75, so the display carries on where it stopped.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer has normally cancelled itself on a paused tick; it is
                    // cancelled here anyway before the field is reassigned.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinishedRemain) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinishedRemain / 1000));
                            // Divides by the full duration, not by the resumed length, so the bar
                            // keeps the same scale as the first timer.
                            long ff = millisUntilFinishedRemain / (duration * 10L);
                            int i = (int) ff;
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinishedRemain;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer: guard, whistle, spoken name, clear
                        // bar, open MainActivity6 and finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textEnd = ejercicioName;
                            ttsManager.initQueue(textEnd);
                        }

                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown at its next tick and, if voice is enabled, announces the
                // pause.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonAtras0 = findViewById(R.id.left);
        buttonAtras0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set before leaving, so a running timer cancels itself on its next
                // tick and does not call onFinish, which would open MainActivity6 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent2 = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // A plain finish here, unlike the timer's finishAffinity, so activities below this
                // one stay in the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown: the flags stop the running timer and its
                // finish, then MainActivity6 opens at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent2 = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the detail screen or share chooser, even
        // while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the activity is no longer visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor; callers do not keep
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Setting isCanceled first stops the running timer on its next tick, so it
                    // cannot start MainActivity6 after the user has chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Opens Clase5Nivel1Entreno5 as a new activity after this screen has been told
                    // to finish.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only closes the dialog; the countdown is resumed separately with the
                    // screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds one banner request with DEVICE_ID as a test device and loads it into the view; the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity's resume to the banner; the null check covers a banner that was
        // never found.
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
        // Cancelling here keeps a pending tick or finish from touching views or opening
        // MainActivity6 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
