/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, an animated
 * GIF from the app assets and a 50-second countdown, then hands over to the pause screen that
 * follows. The countdown, the buttons, the dialogs and the arrows interact only through the shared
 * isPaused and isCanceled flags and timeRemaining, which each unpaused tick refreshes. Pausing
 * never stops a timer directly: the flag makes the running timer cancel itself, and Continue
 * builds a fresh timer from timeRemaining. An unpaused finish calls onCountdownFinish, which opens
 * Pause_8; the arrows open Pause_7 or Pause_8 at once.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * The timer currently counting down. Each Continue press replaces it, and onDestroy cancels it
     * so no tick reaches this activity once it is gone.
     */
    private CountDownTimer countDownTimer;

    private TTSManager ttsManager = null;
    /**
     * Set by every button that covers or leaves the exercise and cleared only by Continue; the
     * active timer checks it on each tick and again in onFinish.
     */
    private  boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows or the exit dialog), so a late tick or
     * finish callback cannot start a second navigation; Continue clears it too.
     */
    private  boolean isCanceled = false;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor, so changing it
     * rescales the bar without further edits.
     */
    private  int duration;
    /**
     * Milliseconds left as of the last unpaused tick; it stays 0 until the first tick runs, and
     * Continue starts its timer from this value.
     */
    private  long timeRemaining = 0;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    //PUBLICIDAD
    private AdView mBottomBanner;
    /**
     * Registered on each ad request in setUpBottomBanner so that this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps the screen from rotating in the middle of a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The name is used as the screen title, passed to the detail screen and spoken by the left
        // arrow; ejercicioNext is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z84);
        ejercicioDesc = getResources().getString(R.string.Desc_z84);
        ejercicioGif = "z84.gif";
        // The video identifier is only passed through to DetailActivityClases.
        ejercicioVideo = "e84sxfF4Uv0";
        ejercicioNext = getResources().getString(R.string.z85);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_18);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
        // and still, while the countdown runs as usual.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //INFO CLASES
        final String titulo2=ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the exercise first; after coming back the user must
        // press Continue to resume the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //AJUSTES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIEMPO
        String duracion = "50";
        // Parsing the fixed string gives 50; duration is set nowhere else.
        duration = Integer.parseInt(duracion);

        //BUTTON INFO CLASES
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the exercise in the same way as the other overlays.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18NoEquip(MainActivity7.this);
            }
        });

        //PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //BUTTON CONTINUAR
        final ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while the countdown is running returns here, so a running timer is never
                // restarted from an older timeRemaining.
                if (!isPaused) return;
                gifImageView.startAnimation();
                // Reiniciar el CountDownTimer con el tiempo restante
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isCanceled = false;
                // Cancelling the previous timer keeps one that has not ticked since the pause from
                // running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remainder in 100 ms steps; paused at 31400 ms left, the
                // new timer counts down from 31400.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or canceled timer stops itself on its next tick; resuming always
                        // builds a fresh timer from timeRemaining, so the old one must not keep
                        // ticking.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds rounded down, e.g. 31400 ms
                            // displays 31.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 500, so 50000 ms gives 100, 31400 gives 62 and 400
                            // gives 0: the bar keeps its scale against the full 50 s even after a
                            // resume.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            // Saved only while running, so the value frozen at a pause is exactly
                            // what the next Continue resumes from.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after a pause, an arrow press or an exit must not
                        // advance to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //TTS
                boolean tts = sharedPref.getBoolean("voz", true);
                // Speech defaults to on when the "voz" preference has never been saved.
                if (tts) {
                    String cuenta = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks are only handled after
                    // onCreate returns, so it is already set here.
                    ttsManager.initQueue(cuenta);
                }
            }
        });

        //BUTTON PAUSE
        ImageView buttonPause = findViewById(R.id.pausa);
        // Pause only sets the flag after the announcement; the countdown stops at its next tick
        // and keeps the timeRemaining written by the tick before.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //TTS
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Both flags are set so the current timer stops and its onFinish cannot also open Pause_8
        // after this screen has moved to Pause_7.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSAR
                isPaused = true;
                isCanceled = true;
                // TTS
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String ejercicio = getResources().getString(R.string.pausa);
                     String next = ejercicioName;
                    ttsManager.initQueue(ejercicio+next);
                }
                // PAUSA ANTERIOR
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Disabling the transition makes the switch between exercise and pause screens
                // instant.
                overridePendingTransition(0,0);
                // Finishing removes this exercise from the back stack, so Back on Pause_7 does not
                // return here.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // Skipping forward works like the countdown ending, but without the whistle and without
        // waiting for the timer.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSAR
                isPaused = true;
                isCanceled = true;
                // TTS
                boolean tts = sharedPref.getBoolean("voz", true);
                if (tts) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(ejercicio+next);
                }
                // SIGUIENTE EJERCICIO
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BUTTON CANCELAR
        final ImageView buttonCancel = findViewById(R.id.buttonClose);
        // The close button opens the exit dialog; the exercise stays paused after the dialog
        // closes until Continue is pressed.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the object is not used
                // after this.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise and offers a plain-text link to the app's store page through
        // the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //SHARE
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //PROGRESSBAR
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn draws it mirrored, so the remaining portion shrinks toward
        // the opposite end from a normal bar.
        progressBar.setRotation(180);

        //TEXTVIEW
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Created before the first countdown starts, so onCountdownFinish and every button find
        // ttsManager non-null.
        ttsManager.init(this);

        //START
        final long timeInMilliseconds = duration * 1000;
        // On a fresh create countDownTimer is still null, so this cancel normally does nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // First countdown: 50 * 1000 = 50000 ms in 100 ms steps. It starts only after progressBar
        // and textView have been found, because every tick writes to both.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds left, truncated, the same way as the resumed timer.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Any flag set means the screen was paused or is already leaving, so the finish is
                // ignored.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the GIF animates again even while isPaused
        // keeps the countdown stopped.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops when the screen is hidden; the timer is left as it is.
        gifImageView.stopAnimation();
    }

    //BACK
    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving, pausing the countdown just as the close
        // button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an unpaused finish: it clears the bar, plays the whistle if "pito" allows,
     * announces ejercicioNext if "voz" allows, then replaces this screen with Pause_8 without a
     * transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //PITO
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        boolean tts = sharedPref.getBoolean("voz", true);
        if (tts) {
            String ejercicio = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(ejercicio+next);
        }

        //NEXT
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    //ALERT
    private class DialogCerrarRutina {

        /**
         * Builds and immediately shows a titleless dialog on a transparent window background.
         * Because it is cancelable, Back or a touch outside also dismisses it and leaves the
         * exercise paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and the dialog's Continue only dismiss it; the countdown resumes only
            // through the screen's own Continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending tick or finish from navigating after this
                    // screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    // The activity is finished before the class screen starts, which drops the
                    // exercise from the back stack.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase18Activity.class));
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

    //PUBLICIDAD
    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device; the listener below has empty
        // callbacks.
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
    //REANUDAR
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is resumed and paused together with the activity.
            mBottomBanner.resume();
        }
    }

    //PAUSAR
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //DESTRUIR
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here means no later tick or finish callback touches this activity's views or
        // opens Pause_8.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // The banner is released last, when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
