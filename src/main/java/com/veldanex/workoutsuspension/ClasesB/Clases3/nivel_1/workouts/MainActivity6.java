/*
 * Runs one timed exercise screen of a guided routine: it shows the exercise title and an animated
 * GIF read from assets, counts down a fixed 25 seconds with a text readout and a progress bar, and
 * then opens the Pause_7 screen. The pause, resume, info, detail and close actions all work
 * through the shared isPaused and isCanceled flags. The running CountDownTimer checks those flags
 * on every tick and cancels itself, while timeRemaining keeps the last shown time so that resuming
 * can build a fresh timer from it. Spoken cues and the whistle each depend on a boolean
 * preference, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.DialogInfoClases3Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"ObsoleteSdkInt", "SameParameterValue"})

public class MainActivity6 extends AppCompatActivity {

    // Countdown readout, showing whole seconds left; it is assigned late in onCreate, before the
    // first timer starts.
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    // Exercise length in seconds; it also sets the progress divisor (duration * 10) used by both
    // timers.
    private int duration;
    private TTSManager ttsManager = null;
    // Set by pause, info, detail, share and close; any running timer cancels itself on its next
    // tick once this is true.
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    // Set when leaving through the arrows or the exit button, so that a late onFinish cannot start
    // a second navigation.
    private boolean isCanceled = false;
    // Milliseconds left at the last tick that was not paused; the resume button restarts from this
    // value, so it stays 0 until at least one tick has run.
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    // Passed to the ad request as a test device identifier.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Current exercise texts, GIF asset file name and video identifier, plus the name of the
    // following exercise that is spoken before the pause screen.
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which is why the orientation lint warning is suppressed
        // above.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfo = findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so no reference is kept; the timer
                // stays paused until the resume button is pressed.
                new DialogInfoClases3Nivel1(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Inicializar la gif
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView; if it cannot be opened, the
        // exception is swallowed and the view is left without an image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Snapshots of the fields, captured by the detail listener and sent as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView op6 = findViewById(R.id.ejer6);
        op6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView op9 = findViewById(R.id.ejer9);
        // Exercise indicators 9 to 15 are hidden on this screen; indicator 6 gets an icon just
        // above.
        op9.setVisibility(View.GONE);

        ImageView op10 = findViewById(R.id.ejer10);
        op10.setVisibility(View.GONE);

        ImageView op11 = findViewById(R.id.ejer11);
        op11.setVisibility(View.GONE);

        ImageView op12 = findViewById(R.id.ejer12);
        op12.setVisibility(View.GONE);

        ImageView op13 = findViewById(R.id.ejer13);
        op13.setVisibility(View.GONE);

        ImageView op14 = findViewById(R.id.ejer14);
        op14.setVisibility(View.GONE);

        ImageView op15 = findViewById(R.id.ejer15);
        op15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "25";
        // The duration is fixed at 25 seconds here; sharedPref is read only for the voice and
        // whistle switches.
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btncontinuar = findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume does nothing unless the screen is paused, so pressing it twice cannot
                // start two timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restart the timer
                long totalTimeInMillis = timeRemaining;
                // Any older timer is cancelled before a new one replaces it, so only one can drive
                // the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer runs for the remaining milliseconds with a 100 ms tick. For example,
                // with 12 400 ms left the readout shows 12 and progress is 12400 / 250 = 49.
                countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only while running, so a pause freezes the value that the
                            // next resume will use.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cannot be stopped from outside on pause, so it stops
                            // itself here at the first tick after a flag is set.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue plays only when the "voz" preference is on, which is also its
                // default when unset.
                if (sharedPref.getBoolean("voz", true)) {
                    @SuppressLint("StringFormatInvalid") String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView btnpause = findViewById(R.id.pausa);
        btnpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    @SuppressLint("StringFormatInvalid") String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // The timer is not cancelled here; its next onTick sees this flag and cancels
                // itself, with at most one 100 ms tick of delay.
                isPaused = true;
            }
        });

        ImageView btnLe = findViewById(R.id.left);
        btnLe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer of this finishing activity
                // neither updates the views nor navigates again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces this screen's own exercise name after the pause prefix,
                    // while going forward announces the next one.
                    String next = ejercicioName;
                    @SuppressLint("StringFormatInvalid")
                    String text = getResources().getString(R.string.pausa) + next;
                    ttsManager.initQueue(text);
                }
                // Back leads to Pause_6. Forward and the natural end of the countdown lead to
                // Pause_7. The transition animation is turned off and this activity finishes, so
                // it is not kept on the back stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                MainActivity6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRi = findViewById(R.id.right);
        btnRi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioNext;
                    @SuppressLint("StringFormatInvalid")
                    String text = getResources().getString(R.string.pausa) + next;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                MainActivity6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnclose = findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity6 dialog = MainActivity6.this;
                // DialogCerrarRutina is an inner class, so it is created through this activity's
                // instance; its constructor builds and shows the dialog.
                dialog.new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnshare = findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system share chooser; the countdown
                // stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech helper is set up here, before the first timer starts; the click listeners
        // only run after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Iniciar el temporizador

        long totalTimeInMillis = duration * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled countdown that still reaches its end does not advance the
                // routine.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reiniciar la animación GIF
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }




    @Override
    public void onBackPressed() {
        // Back does not leave at once: it opens the exit dialog and pauses, just like the close
        // button.
        MainActivity6 dialog = MainActivity6.this;
        dialog.new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick can land up to 100 ms before zero and leave a
        // small value showing.
        progressBar.setProgress(0);

        // The whistle follows the "pito" preference, which is on by default, and it is played with
        // the application context.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String next = ejercicioNext;
            @SuppressLint("StringFormatInvalid") String text = getResources().getString(R.string.pausa) + next;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(this, Pause_7.class);
        startActivity(intent);
        MainActivity6.this.overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Add test device ads
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the ad has no effect on the
        // exercise.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has closed the ad
            }
        });
    }

    // Reanudar el banner
    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that could happen before the banner is found in
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pausar el banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Liberar el banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any timer from calling back into the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Exit confirmation dialog; the only path that leaves the routine for good is its exit button.
    private class DialogCerrarRutina {

        @SuppressLint("SetTextI18n")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A colour value of 0 is fully transparent, so only the custom layout's own shape is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the exercise stays paused until the
            // resume button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the activity as cancelled, then finishAffinity closes this task's
                    // activities before the routine's level screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));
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
}
