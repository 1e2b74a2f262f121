/*
 * Runs a ten-second countdown between two exercises and then moves on. While it runs, the screen
 * shows the next exercise's title, a looping gif and a draining progress bar. Every button handler
 * and both timers share two flags, isPaused and isCanceled. Handlers only set the flags. The
 * running timer reads them on each tick and cancels itself, so pausing never reaches the timer
 * directly. timeRemaining keeps the last ticked value, which lets Continue build a fresh timer for
 * what is left. The "pito" and "voz" preferences gate the whistle and spoken cues, and both count
 * as on when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.DialogInfoClases21;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases21.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Ten-second rest screen shown before the exercise named by trx_12. When it ends or the user skips
 * forward, it opens MainActivity7, and left goes back to MainActivity6.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds. It sets the timer length and is also the divisor in the
     * progress formula.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action. A tick that sees it cancels the timer, and onFinish returns
     * early instead of navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, by left, right or the dialog's exit, so a timer still pending
     * can never open the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back. ejercicioName is the title and is spoken when
     * moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonClases = findViewById(R.id.buttonInfoClases);
        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the gif and pauses the countdown while the class info dialog is created.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases21 dialogo1 = new DialogInfoClases21(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_13);

        ejercicioName = getResources().getString(R.string.trx_12);

        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because GifImageView takes its frames as
            // bytes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si falta el gif, se deja la vista vacía.
        }

        ImageView img7 = findViewById(R.id.ejer7);
        img7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces only its opaque pixels with the red colour.
        img7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgMain = findViewById(R.id.image);
        imgMain.setImageResource(R.drawable.clases_b_11);

        // Final locals let the anonymous listener below capture these values as they are at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, gif asset name and video id under
                // these four keys.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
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

        // This is the default preference file, where the "pito" and "voz" switches are read.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, so the rest lasts ten seconds.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10 * 1000 = 10000 ms, well within int range before widening to
        // long.
        long milisInFuture = duration * 1000;

        // Ticks every 100 ms. A pause is therefore noticed within about a tenth of a second, and
        // timeRemaining is at most that stale.
        countDownTimer = new CountDownTimer(milisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps milliseconds left onto 0 to 100. With duration 10 the divisor is 100,
                    // so 7300 ms left gives progress 73 and the label shows 7300 / 1000 = 7.
                    int progreso = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progreso);
                    // Saved only on unpaused ticks, so after a pause this holds the last value
                    // shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si se ha pausado o cancelado, se detiene el temporizador.
                    cancel();
                }
            }
            public void onFinish() {
                // Without this guard, a timer that reaches its end after a pause or exit would
                // still whistle and open the next screen.
                if (isPaused || isCanceled) return;
                // getBoolean defaults to true, so the whistle plays unless the setting was saved
                // as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String valueString = ejercicioName;
                    ttsManager.initQueue(valueString);
                }
                // Empties the bar, since the last tick may have left a small value above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, unlike
                // left and right, which call finish.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button confirms through the same dialog as the back key and pauses the
                // countdown while it is open.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent newIntent = new Intent(android.content.Intent.ACTION_SEND);
                newIntent.setType("text/plain");
                // Shares a fixed store listing text through the system chooser. The countdown
                // stays paused afterwards.
                String message = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                newIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(newIntent,"Share with"));
            }
        });

        // Continue does nothing while the countdown runs, so only one timer counts down.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String valueString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(valueString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If the pause came before any tick stored a value, this is 0 and the new timer
                // starts with no time left.
                long milisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have seen the pause flag on a tick yet. Cancelling it
                    // here stops it before its reference is overwritten.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as divisor, not the remaining time, so the
                            // bar resumes where it stopped. For example, 4300 ms left gives 43.
                            int progreso = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si se ha pausado o cancelado, se detiene el temporizador.
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String valueString = ejercicioName;
                            ttsManager.initQueue(valueString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick.
                isPaused = true;

                // Si sharepreferences activada entonces que diga Pausa.
                if (sharedPref.getBoolean("voz", true)) {
                    String valueString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(valueString);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running countdown cancel itself, so it cannot open
                // MainActivity7 after this jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String valueString = ejercicio0Name;
                    ttsManager.initQueue(valueString);
                }
                // MainActivity6 is the previous step, and its name was spoken from ejercicio0Name
                // just above.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity closes here, while a natural end of the countdown uses
                // finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same flags as left, so the pending countdown cannot open MainActivity7 a second
                // time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String valueString = ejercicioName;
                    ttsManager.initQueue(valueString);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The gif runs only while the screen is visible: it starts on each onStart and stops in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never leaves directly and always goes through the
        // confirmation dialog.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds a request tagged with DEVICE_ID and loads it into the banner. The listener's
        // callbacks are left empty.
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
            // Banner resume, pause and destroy follow the activity lifecycle, each guarded against
            // a null banner.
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
        if (countDownTimer != null) {
            // Cancelling here keeps the timer from firing callbacks after the activity is
            // destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Its constructor builds the dialog, wires all three buttons and shows it. The instance itself
     * is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close and continue only dismiss the dialog. isPaused stays true, so the
                    // countdown stays stopped until the screen's Continue button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel its timer and any onFinish return
                    // early, so leaving for Clase21Activity cannot also open the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The dialog is dismissed before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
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
}
