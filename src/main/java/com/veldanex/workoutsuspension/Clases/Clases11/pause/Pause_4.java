/*
 * Shows a 40-second pause screen with the next exercise's GIF and title, a seconds counter and a
 * progress bar, then opens MainActivity4 when the count ends. onCreate wires every control and
 * starts a countdown whose ticks refresh the views and record timeRemaining. The Pause, Info,
 * Share and Close controls and Back set isPaused, and the following tick cancels the timer.
 * Continue replaces the timer with one that counts from timeRemaining, while Previous, Next and
 * the close dialog's Salir button also set isCanceled and navigate away. The "pito" and "voz"
 * preferences decide whether the whistle and speech play.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds. It sets the first timer's length and is also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Spoken only by Previous. ejercicioName is the title, and it is spoken by Next and at the end
     * of the count.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by every control that covers or leaves the screen. A running timer cancels itself on its
     * next tick, and only Continue clears the flag.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set only by Previous, Next and Salir, which leave the screen. Continue resets it along with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. It is the start value for the timer that
     * Continue builds.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Registered as a test device on the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z03);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        // Read below from the app's assets. ejercicioVideo only travels to DetailActivityClases as
        // the "video" extra.
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // GifImageView takes a byte array, so the whole asset is read into memory before the
            // animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Tints the ejer4 icon red with SRC_IN, which keeps the icon's outline and replaces its
        // colours.
        ImageView ejer3 = findViewById(R.id.ejer4);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN
        );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_11);

        // These final locals are captured by the anonymous listener and sent to the detail screen
        // as extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen pauses the count. onStart restarts the GIF on return, but the
                // timer waits for Continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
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
        // A fixed literal is parsed, so duration is always 40.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored and drains toward the opposite side as
        // time passes.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        // The speech helper is set up before the timer because onFinish and the buttons queue
        // speech through it.
        ttsManager.init(this);

        // Timer
        long timer = (duration * 1000);

        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog covers the screen, so it pauses the count like the other
                // overlays.
                new DialogInfoClases11NoEquip(Pause_4.this);
            }
        });

        // The timer is built with a 100 ms tick interval. A tick either cancels the timer when a
        // flag is set, or refreshes the counter and bar and saves timeRemaining.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400: 40000 / 400 = 100 at the start and
                    // 10000 / 400 = 25 with ten seconds left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A flag set after the last tick still stops the cues and the move to
                // MainActivity4.
                if (isPaused || isCanceled) return;

                // "pito" and "voz" default to true, so the whistle and speech play unless they
                // have been turned off.
                boolean sonidoFondo = sharedPref.getBoolean("pito", true);
                if (sonidoFondo) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean vozTTS = sharedPref.getBoolean("voz", true);
                if (vozTTS) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                // Empties the bar, since the last tick may leave a small value on it.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this activity and the rest of its task, so Back from
                // MainActivity4 doesn't return to this pause screen. The Previous and Next buttons
                // only call finish.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself, so the reference is unused. Closing the
                // dialog leaves isPaused set, so the count waits for Continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The share chooser covers the screen, so the count is paused first.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the count is running, which keeps two timers from running at once.
                if (!isPaused) return;
                String textToSpeech = "";

                boolean vozTTS = sharedPref.getBoolean("voz", true);
                if (vozTTS) {
                    textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // This is the resume point. A pause at 12800 ms restarts a 12800 ms count, and the
                // bar shows 12800 / 400 = 32.
                long timeLeft = timeRemaining;

                // Both flags are already cleared, so the old timer would no longer stop itself. It
                // is cancelled here explicitly.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish steps as the first timer, starting from timeLeft.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeLeft, 100) {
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

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag. The timer is cancelled by its own next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean vozTTS = sharedPref.getBoolean("voz", true);
                if (vozTTS) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        ImageView btnPrevious = findViewById(R.id.left);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set along with isPaused so the running timer stops at its next
                // tick. Without it, onFinish could still open MainActivity4 after this screen has
                // already moved on.
                isCanceled = true;

                String textToSpeech = "";

                boolean vozTTS = sharedPref.getBoolean("voz", true);
                if (vozTTS) {
                    textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                // Previous returns to MainActivity3 and speaks ejercicio0Name rather than the
                // current title.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnNext = findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                String textToSpeech = "";

                boolean vozTTS = sharedPref.getBoolean("voz", true);
                if (vozTTS) {
                    textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                // Next opens the same screen as onFinish at once, without the whistle and with
                // finish instead of finishAffinity.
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
        // Restarts the GIF each time the screen becomes visible, even while paused. The count
        // resumes only through Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted. It opens the close dialog and pauses, just like the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The inner class reaches the activity's isCanceled flag, finish and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog without a choice, which leaves the count paused, the same
            // as Cerrar and Continuar.
            dialog2.setCancelable(true);
            // The transparent window background lets only the dialog layout's own shapes show.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog2.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The count stays paused until the activity's
                    // Continue button is pressed.
                    dialog2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before finishing so a timer that is still ticking can't
                    // later launch MainActivity4 on top of Clase11Activity.
                    isCanceled=true;
                    dialog2.dismiss();
                    finish();
                    // Leaves for Clase11Activity. The flag set above keeps a pending finish from
                    // opening MainActivity4 afterwards.
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    /**
     * Loads a test-device ad request into the banner and sets a listener with empty callbacks.
     */
    private void setUpBottomBanner(){
        final AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottomBanner);
        mBottomBanner.setAdListener(new AdListener(){
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    @Override public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy track the activity lifecycle, with a null check
        // in case the view was not found.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Buttons set the flags only on their own paths, so a screen destroyed any other way
        // cancels its timer here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
