/*
 * Runs a 40-second "get ready" countdown before the next exercise in a workout sequence, with a
 * looping exercise GIF, an ad banner and playback controls. A countdown timer updates a seconds
 * label and a progress bar on each tick. When it runs out, it optionally whistles and speaks the
 * exercise name, then opens MainActivity5. The pause, continue, skip and close controls work
 * through three shared fields: isPaused, isCanceled and timeRemaining. Pausing only raises a flag,
 * and the next tick cancels the timer. Continuing builds a new timer from the last remaining time
 * that was recorded.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.DialogInfoClasesM7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Created in onCreate and shared by the finish, continue, pause, left and right handlers, each
     * of which queues speech only when the "voz" preference is true (default true).
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown (info, info dialog, close, share, pause,
     * left, right, back) and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set by the left and right buttons and by the exit button of the close dialog, and cleared by
     * continue; while set, both tick and finish callbacks do nothing but stop.
     */
    private boolean isCanceled = false;
    /**
     * The millisUntilFinished value from the last tick that ran unpaused; it stays 0 until the
     * first tick, and continue restarts from this value.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicio0Name;
    /**
     * The countdown length in seconds; it also scales the progress-bar value computed on each
     * tick.
     */
    private int duration;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    // ID of the test device registered for AdMob test ads
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        {
            // The first name is spoken when going back to MainActivity4, and the second is spoken
            // when moving forward to MainActivity5 or when the countdown ends.
            ejercicio0Name = getResources().getString(R.string.z11);
            ejercicioName = getResources().getString(R.string.z15);
            ejercicioDesc = getResources().getString(R.string.Desc_z15);
            ejercicioGif = "z15.gif";
            ejercicioVideo = "SzlE8B9SV6U";
        }
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // The final local is captured by the click listeners, and the field copy serves onStart,
        // onStop and onBackPressed.
        final GifImageView gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        this.gifImageView = gifImageView;
        try {
            // The whole GIF asset is read into memory before it is handed to the view; on an
            // IOException the empty catch skips the animation setup and the rest of onCreate still
            // runs.
            InputStream streamGif = getAssets().open(ejercicioGif);
            byte[] bytesGif = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytesGif);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        {
            ImageView icon = findViewById(R.id.ejer5);
            icon.setImageResource(R.drawable.ic_ejercicios);
            icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
            ImageView image = findViewById(R.id.image);
            image.setImageResource(R.drawable.clases_01);
        }
        // Final local copies so the anonymous info listener can capture them.
        final String TExtitulo = ejercicioName;
        final String TExdesc = ejercicioDesc;
        final String TExgif = ejercicioGif;
        final String TExvideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // The detail screen receives the extras "titulo", "desc", "gif" and "video"; the countdown
        // is paused first so it doesn't finish while that screen is open.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", TExtitulo);
                intent.putExtra("desc", TExdesc);
                intent.putExtra("gif", TExgif);
                intent.putExtra("video", TExvideo);
                startActivity(intent);
            }
        });
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM7NoEquip(Pause_5.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Preferences are read at the moment each event fires, so toggling "pito" or "voz" affects
        // the next whistle or speech at once.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String SprefZeit = "40";
        // The duration is parsed from a fixed string, so it is always 40 here.
        duration = Integer.parseInt(SprefZeit);

        // Initialize the views
        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation reverses the direction in which the bar fills and drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms.
        final long TIMER_DURATION = duration * 1000;
        // Ticks every 100 ms so a pause or cancel takes effect within a tenth of a second; each
        // tick checks the flags and cancels itself.
        timer = new CountDownTimer(TIMER_DURATION, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as "39" and the last second
                    // before finishing shows as "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // A pause or cancel that lands after the last tick still stops navigation here, so
                // a skip button and the timer can't both open a screen.
                if (isPaused || isCanceled) return;
                //sonido pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from MainActivity5 doesn't return to this countdown.
                finishAffinity();
            }
        };
        timer.start();

        //cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog and pauses; the countdown stays paused even if the
                // dialog is dismissed, until continue is tapped.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser; the countdown is
                // paused while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String preferencesString = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, preferencesString);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so tapping continue can't restart or
                // double the timer.
                if (!isPaused) return;
                //weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String textosnweiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textosnweiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the remaining time taken before the new timer starts overwriting
                // timeRemaining.
                final long remainingTime = timeRemaining;
                // The old timer is cancelled before it is replaced, so only one timer updates the
                // views.
                if (timer != null) {
                    timer.cancel();
                }
                // The progress divisor still uses the full duration, so the bar resumes where it
                // stopped; for example, 12000 ms left gives 12000 / 400 = 30.
                timer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // TTS
                        //voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        //pause
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This doesn't cancel the timer directly; the next 100 ms tick sees isPaused and
                // cancels it, and timeRemaining keeps the last unpaused value.
                gifImageView.stopAnimation();
                isPaused = true;
                //pause
                if (sharedPref.getBoolean("voz", true)) {
                    String textosnpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textosnpause);
                }
            }
        });

        //atras
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so any pending tick cancels the timer and onFinish can't
                // also navigate; this path uses finish(), so earlier activities in the task
                // remain.
                isPaused = true;
                isCanceled = true;
                // TTS
                String text = ejercicio0Name;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //siguiente
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity5, with the
                // same flag handling as the left button.
                isPaused = true;
                isCanceled = true;
                // TTS
                String text = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior with the close-confirmation dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests are marked with the test device ID, so that device receives test ads.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // The banner null checks guard the lifecycle calls in case the view was never found.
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
        // Stops any countdown still running when the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this class builds and shows the dialog; callers keep no reference, and the
     * buttons act through the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogcerrar = new Dialog(context);
            dialogcerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, just as the close and continue buttons
            // do; all three leave isPaused true.
            dialogcerrar.setCancelable(true);
            dialogcerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogcerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            {
                ImageView buttonCerrar = (ImageView) dialogcerrar.findViewById(R.id.buttonCerrar);
                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogcerrar.dismiss();
                    }
                });

                Button buttonSalir = dialogcerrar.findViewById(R.id.buttonSalir);
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCanceled blocks the countdown's finish navigation before this screen
                        // finishes and Clase1ActivityMusculo1 is opened.
                        isCanceled = true;
                        dialogcerrar.dismiss();
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    }
                });

                Button buttonContinuar = dialogcerrar.findViewById(R.id.buttonContinuar);
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogcerrar.dismiss();
                    }
                });
            }
            dialogcerrar.show();
        }
    }
}
