/*
 * Shows a ten-second "get ready" countdown before the exercise screen MainActivity2, with the next
 * exercise's name, its GIF from assets and a link to its detail screen. A single CountDownTimer,
 * held in countDownTimer, drives the timer text and the progress bar. The pause, info, share,
 * close, back and skip controls set the shared isPaused and isCanceled flags; these make the next
 * tick cancel the timer and make onFinish return without navigating. Continue replaces the timer
 * with a new one started from timeRemaining, the value saved at the last tick. When the countdown
 * ends, it whistles and queues the exercise name if the "pito" and "voz" preferences allow (both
 * default to true), then opens MainActivity2 and calls finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner and used nowhere
     * else.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Name queued to TTSManager when the left button goes back to MainActivity1; read from
     * R.string.z63 in onCreate.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, sent to the detail screen, and queued for speech when the countdown ends
     * or the right button skips ahead.
     */
    String ejercicioName;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds, set once in onCreate and used by both timers as the
     * progress divisor, so it must stay nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown. While it is true, the running timer
     * cancels itself at its next tick, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, or exit from the close dialog). Like isPaused, it
     * stops ticks and blocks onFinish; continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, which the continue button uses as its new
     * starting length; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens, so the countdown halts at its next tick and
                // stays halted until the on-screen continue button is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases4Nivel2Entreno4 dialogInfo = new DialogInfoClases4Nivel2Entreno4(Pause_2.this);
            }
        });

 //Ejercicio_0
        ejercicio0Name = getResources().getString(R.string.z63);

//Ejercicio_1
        ejercicioName = this.getResources().getString(R.string.z33);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        // Passed unchanged as the "video" extra to DetailActivityClases.
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the view. If the asset cannot
        // be opened or read, the exception is dropped and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // Only the ejer2 icon is tinted; SRC_IN keeps the icon's shape but replaces its colours
        // with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        // Final locals the click listener can capture; they hold the values current at this point.
        final String titulo_final = ejercicioName;
        final String desc_final = ejercicioDesc;
        final String gifImageView_final = ejercicioGif;
        final String video_final = ejercicioVideo;
        LinearLayout boton_info=(LinearLayout)findViewById(R.id.info);
        boton_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The countdown is paused first, so it cannot move on to MainActivity2 while the
                // detail screen is showing.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                // Escribimos el nombre y descripcion del entrenamiento para que   aparezca en la siguiente activity:
                intent.putExtra("titulo", titulo_final);
                intent.putExtra("desc", desc_final);
                intent.putExtra("gif", gifImageView_final);
                intent.putExtra("video", video_final);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must come after mBottomBanner is assigned, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();
        //TEXTO PAUSA
        final TextView textPausa=(TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Read by the timer callbacks and button handlers for the "pito" and "voz" switches, both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds. Because progress divides by duration * 10, a value of 0 would make
        // that division throw ArithmeticException.
        String duraString = "10";
        int duracion = Integer.parseInt(duraString);
        duration = duracion;

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, so every callback and handler that calls initQueue
        // finds it set.
        ttsManager.init(this);

        // Starts at duration * 1000 = 10000 ms with a 100 ms step; the continue button later
        // replaces this instance.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 9999 ms shows 9, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales milliseconds to 0..100 for a 10 s duration: 7500 / (10 * 10) = 75,
                    // and 10000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that run, so after a pause it holds the value from the
                    // last tick before the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly; the first tick after either flag
                    // is set cancels it here.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or exit returns here, so it neither whistles
                // nor navigates.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameText = ejercicioName;
                    ttsManager.initQueue(ejercicioNameText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // A zero transition makes the exercise screen replace this one without animation.
                overridePendingTransition(0,0);
                // finishAffinity closes every activity of this task below this one, so back from
                // MainActivity2 does not return to the earlier workout screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit dialog and pauses. The dialog's own continue only dismisses it,
                // so the countdown stays halted until the on-screen continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses before the share chooser opens, so the countdown cannot finish and
                // navigate while another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //press button continue:
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored while the countdown is running, which stops a second timer from being
                // started alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String getWeiterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getWeiterText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // Cancels the old instance before replacing the reference, so at most one timer is
                // live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // resume the countdown from the time left at the last tick
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        // Same guard and hand-off as the first timer's onFinish, including the
                        // whistle, the name announcement and finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNameText = ejercicioName;
                            ttsManager.initQueue(ejercicioNameText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //press button pause:
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag and announces the pause; timeRemaining keeps the last tick's
                // value for continue to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String getPausedText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getPausedText);
                }
            }
        });

        //press button left:
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the countdown stops at its next tick, and onFinish does
                // nothing if it arrives first.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the z63 name before returning to MainActivity1; finish() closes
                    // only this screen, unlike finishAffinity on the forward path.
                    String ejercicio0NameText = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0NameText);
                }
                Intent intent = new Intent(Pause_2.this,MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                Pause_2.this.finish();
            }
        });

        //press button right:
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                // Skips the rest of the pause with the same announcement as when the countdown
                // ends, but with no whistle, and finishes only this activity.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNameText = ejercicioName;
                    ttsManager.initQueue(ejercicioNameText);
                }
                Intent intent = new Intent(Pause_2.this,MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                Pause_2.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, such as after the detail or
        // share screens; this does not resume the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses, as the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//DialogCerrarRutina:
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only create the object.
         * Close and continue both just dismiss it, which leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own shape visible.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the timer for cancellation before leaving; without it a running
                    // countdown could still fire onFinish and open MainActivity2 after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this screen first, then starts Clase4Nivel2Entreno4.
                    Pause_2.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));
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

    //BANNER:
    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID as a test device and loads it into the banner. Both
        // listener callbacks are empty, so load and close events change nothing here.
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
        // Passes the activity's resume and pause on to the banner, so its lifecycle follows the
        // screen.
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
        // Cancels whichever timer is current when the activity is destroyed, then destroys the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
