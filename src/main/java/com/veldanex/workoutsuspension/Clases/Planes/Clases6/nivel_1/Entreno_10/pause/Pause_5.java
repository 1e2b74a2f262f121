/*
 * Runs a ten-second rest countdown before the exercise loaded here, showing its title and looping
 * GIF. When the countdown ends it plays a whistle and speaks the exercise name, each only if its
 * "pito" or "voz" preference allows, then opens MainActivity5 and closes this task's stack. Every
 * handler talks to the running timer only through the shared isPaused and isCanceled flags, and
 * the next tick cancels the timer when either is set. The continue button starts a fresh timer
 * from timeRemaining, and the left and right buttons jump to MainActivity4 or MainActivity5 at
 * once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.Clase6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.DialogInfoClases6Nivel1Entreno10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The timer gets it times 1000, and the progress math divides by
     * it times 10.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by every action that stops the countdown. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen, so onFinish can't navigate after an exit has already
     * started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        // The info button pauses the countdown and GIF before opening the info dialog. Closing
        // that dialog doesn't resume anything; only the continue button does.
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(Pause_5.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif ="z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF asset into memory for GifImageView. On an IOException the view stays
        // empty and the rest of setup still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        ImageView ejercicio = findViewById(R.id.ejer5);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView ic = findViewById(R.id.image);
        ic.setImageResource(R.drawable.clases_06);
        // Final copies so the anonymous click listener can capture these strings.
        final String put_titulo = ejercicioName;
        final String put_desc = ejercicioDesc;
        final String put_gif = ejercicioGif;
        final String put_video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so it doesn't expire and navigate
        // away while the user reads.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", put_titulo);
                intent.putExtra("desc", put_desc);
                intent.putExtra("gif", put_gif);
                intent.putExtra("video", put_video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        // Shared default preferences hold the "pito" (whistle) and "voz" (speech) switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_5.this);
        // Gives 10 seconds. The timer below runs 10 × 1000 = 10000 ms with a tick every 100 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its drawing direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager= new TTSManager();
        ttsManager.init(Pause_5.this);
        // The pause and exit handlers change isPaused or isCanceled, and the next tick reacts to
        // those flags.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7300 ms left shows "7", and the last second
                    // before finishing shows "0".
                    String str = String.valueOf(millisUntilFinished/1000);
                    textView.setText(str);
                    // remaining time as a percentage of the full pause
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else this.cancel();
            }
            public void onFinish() {
                // A pause or exit flag set just before the end stops the whistle, speech and
                // screen change.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and those beneath it in the task with the
                // same affinity, so back from MainActivity5 doesn't return here.
                finishAffinity();
            }
        }.start();
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses. The dialog's own buttons never clear isPaused, so
        // after dismissing it the countdown stays stopped until continue is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown because the chooser covers the screen. It sends a
        // plain-text message through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                // Only acts while paused, so tapping continue during a running countdown can't
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)){
                    String fraseR = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fraseR);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the new one is created, so only one timer
                // writes to the views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder, not the full duration. Pausing at 6400 ms
                // resumes with 6400 ms, and the bar picks up at 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String str = String.valueOf(millisUntilFinished/1000);
                            textView.setText(str);
                            // Same scale as the first timer, from the full duration: with duration
                            // 10 the divisor is 100, so 2500 ms left gives 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else this.cancel();
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            // Pausing only sets the flag; the timer itself is cancelled on its next tick, within
            // about 100 ms. The last timeRemaining value is kept for resuming.
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)){
                    String fraseP = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(fraseP);
                }
            }
        });
        ImageView izq = findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            // Going back to the previous exercise sets both flags so the old timer neither ticks
            // nor finishes into MainActivity5. It then speaks the R.string.z01 title and opens
            // MainActivity4.
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            // Skipping ahead opens MainActivity5 right away, without the whistle. It uses finish
            // instead of finishAffinity, so only this activity closes.
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF restarts whenever the screen becomes visible, even if the countdown is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Overrides back without calling super, so back opens the exit dialog and pauses instead of
     * closing the screen.
     */
    public void onBackPressed() {
        final Pause_5.DialogCerrarRutina dialogCerrarRutina= new Pause_5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely inside the constructor, so creating an instance is all
     * a caller needs to do. It reads and writes the outer activity's isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog just as the close and continue
            // buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting sets isCanceled so the stopped timer can't navigate, closes this screen and
            // opens the Clase6Nivel1Entreno10 screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device. The listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest testAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(testAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    /**
     * Resumes the banner whenever the activity comes to the foreground. The null check covers a
     * banner that was never found.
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
