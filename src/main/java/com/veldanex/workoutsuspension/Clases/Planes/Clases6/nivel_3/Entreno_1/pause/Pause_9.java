/*
 * Runs a 40-second rest countdown shown before the next exercise of a guided routine, with the
 * exercise's name, animated GIF, progress bar and seconds left. One countdown at a time moves the
 * screen on; the isPaused and isCanceled flags are shared by every button, the dialogs and the
 * tick callbacks, and a tick that sees either flag set cancels its own timer. Pausing only raises
 * the flag, and continuing starts a fresh timer from the last saved timeRemaining. When a
 * countdown ends uninterrupted, it whistles and speaks the exercise name if those preferences
 * allow, then opens MainActivity9. The left and right arrows leave early for MainActivity8 or
 * MainActivity9.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_1.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        // Runs whenever the screen becomes visible again, so the GIF restarts here no matter what
        // isPaused holds; onStop halts it while hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back never closes the screen directly. It asks first through the
        // close dialog and pauses the countdown, which then cancels itself on its next tick.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in whole seconds. It sets the first timer's length and is also the
     * divisor base for the progress percentage.
     */
    private int duration;
    /**
     * Set by pause, back, close, share, info and the arrows. Only the continue button clears it,
     * and it is read on every tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, by the arrows or the dialog's exit button, so a timer
     * still running cannot open MainActivity9 as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last shown tick. It stays 0 until the first tick runs, and
     * continuing starts its new timer from this value.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner; //Banner Ad
    /**
     * Passed to the ad request builder as a test device ID.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoRombData = findViewById(R.id.buttonInfoClases);
        buttonInfoRombData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the info dialog opens, so the rest does not run out behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(Pause_9.this);
            }
        });

        // ejercicio0Name is the label spoken when going back with the left arrow; ejercicioName is
        // shown as the title and spoken on moving forward.
        ejercicio0Name = this.getResources().getString(R.string.z37);
        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset from the app's assets into memory for the view. On IOException
        // the view is left without an image and the countdown still runs.
        try{InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView indicadorEjercicios = findViewById(R.id.ejer9);
        indicadorEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer9 indicator with colorRojo, using SRC_IN so the drawable's shape keeps
        // only that colour.
        indicadorEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);

        // Captured as locals for the listener below, which sends them as the "titulo", "desc",
        // "gif" and "video" extras to DetailActivityClases.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //===========BANNERS AD==============
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //OPTIONS WHISTLE & VOICE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //CHRONOMETER
        String duraccionParam = "40";
        // Parsed from a fixed string, so duration is always 40 here.
        duration = Integer.parseInt(duraccionParam);

        //PROGRESSBAR
        progressBar = this.findViewById(R.id.progressBar);
        // The bar is turned half a circle, so as the progress value falls it drains from the
        // opposite end.
        progressBar.setRotation(180);

        //CHRONOMETER
        textView = this.findViewById(R.id.timer);

        //voice
        ttsManager = new TTSManager();
        // Must come before any initQueue call, since every spoken phrase on this screen goes
        // through this manager.
        ttsManager.init(this);

        // First countdown: 40 * 1000 = 40000 ms with a tick every 100 ms. Pausing does not stop it
        // directly; the next tick sees the flag and calls cancel().
        countDownTimer = new CountDownTimer(duration * 1000, 100){
            public void onTick(long millisUntilFinished){
                // Each tick checks the flags and the timer cancels itself once pausing or leaving
                // has set them. The last value is kept in timeRemaining so that continuing can
                // resume from there.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Turns milliseconds left into a percentage of the full rest. With duration 40
                    // the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    cancel();
                }
            }
            public void onFinish(){
                // Guard so that a timer stopped by pausing or leaving never whistles, speaks or
                // opens the next screen.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" default to true when the user has not saved a choice.
                if (sharedPref.getBoolean("pito", true)) {
                    //WHISTLE
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the arrows' finish(), this also finishes the activities below it in the
                // task that share its affinity, so Back from MainActivity9 does not lead back into
                // them.
                finishAffinity();
            }
        }.start();

        //BUTTON CLOSE
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //BUTTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless paused, so a tap during a running countdown does not start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Restablece el indicador de cancelación

                  // Cancels the old timer before replacing it, so two timers never tick at once.
                  // For example, a pause at 25300 ms left restarts here from 25300.
                  if (countDownTimer != null) {
                      countDownTimer.cancel();
                  }
                  // Progress still divides by the full duration, not timeRemaining, so the bar
                  // carries on from where it stopped instead of refilling.
                  countDownTimer = new CountDownTimer(timeRemaining, 100){ // Utiliza el tiempo restante
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) { // Verifica si el temporizador no fue cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish(){
                        // Same guard and finish steps as the first timer, so resuming ends the
                        // rest in the same way.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String phrase = ejercicioName;
                            ttsManager.initQueue(phrase);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BUTTON PAUSE
        ImageView buttonPausar = this.findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the animation change here; the running timer notices the flag
                // and cancels itself within about 100 ms, keeping timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        ImageView buttonLeft = this.findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself and its
                // onFinish cannot also open MainActivity9.
                isPaused = true;
                isCanceled = true; // Indica que el temporizador ha sido cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicio0Name;
                    ttsManager.initQueue(phrase);
                }
                // Goes back to the previous exercise screen and announces its name; finish()
                // removes only this screen.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = this.findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and moves on to MainActivity9, the same screen a
                // finished countdown opens, with the same spoken name.
                isPaused = true;
                isCanceled = true; // Indica que el temporizador ha sido cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation at once. The caller has already paused the
         * countdown, and the dialog's close and continue buttons only dismiss it, so the user must
         * press the screen's continue button to resume.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog the same way as its close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left, so a timer that has not yet cancelled cannot open
                    // MainActivity9 after the user chose to exit to the Clase6Nivel3Entreno1
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent2 = new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class);
                    startActivity(intent2);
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

    private void setUpBottomBanner() {

        // Initialize and connect to AdMob.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads the ad into the bottom banner found in onCreate, so this method must run after
        // that lookup.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener to be notified of banner ad events.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    //ADS
    //For the banner, onResume and onPause call its resume and pause methods;
    //onDestroy calls its destroy method.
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
        // Stops any timer still running, so its callbacks do not fire after the screen is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
