/*
 * Runs a 10-second get-ready countdown before the next exercise, then opens MainActivity15. The
 * screen shows the exercise title, an animated GIF read from the app's assets and a banner ad.
 * Every control and both timers share two flags, isPaused and isCanceled. The info, detail, share,
 * pause, close and back controls set isPaused; the arrows and the exit dialog also set isCanceled.
 * Each timer checks the flags on every tick and again in onFinish. Continuar is the only control
 * that clears them, and it starts a fresh timer from timeRemaining. Whistle and speech at the end
 * follow the "pito" and "voz" preferences, and both default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_3.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken by the left arrow. ejercicioName is shown as the title and is
     * spoken when the countdown ends and by the right arrow.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It also scales the progress value in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with neither flag set. Continuar builds its
     * timer from this value, and it stays 0 until that first tick.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //boton INFO
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused. Nothing in this listener
        // resumes, so the countdown stays stopped until Continuar is pressed.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno3(Pause_15.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.trx_05);
        ejercicioName = this.getResources().getString(R.string.trx_06);
        ejercicioDesc = this.getResources().getString(R.string.trx_06);
        // The GIF is looked up by this file name in the assets folder. The id on the next line
        // only travels to the detail screen as the "video" extra.
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        //mostrar titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // cargar gif
        try {
            // If the asset cannot be opened or read, the IOException is swallowed and the screen
            // runs without animation. The countdown does not depend on the GIF.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints colorRojo only where the icon has pixels, so ejer8 keeps its shape and
        // takes the red tint.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // The values are copied into final locals so the anonymous click listener below can
        // capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses first. On return, onStart restarts the GIF, but
        // isPaused stays true, so the timer stays stopped until Continuar.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF animation
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the Intent for the DetailActivityClases
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                // Passing data to the intent
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                // Starting the DetailActivityClases
                startActivity(intent);
            }
        });

        //publi
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausaText = (TextView) findViewById(R.id.textPausa);
        pausaText.setText(R.string.preparate);

        //progressBar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        // Parsing the constant string always gives 10, so every pause on this screen lasts 10
        // seconds.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts, because onFinish and most buttons queue
        // speech through ttsManager.
        ttsManager.init(this);

        // Start of CountDownTimer
        long countDownInterval = 100; // milliseconds
        // 10 × 1000 gives 10 000 ms, updated every 100 ms, so there are about 100 ticks.
        long countDownLength = duration * 1000; // milliseconds
        countDownTimer = new CountDownTimer(countDownLength, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Continue the countdown only while neither paused nor canceled
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left. For example, 4 350 ms displays as
                    // 4.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 is 100, so progress is the milliseconds divided by 100. 10 000
                    // ms gives 100, 4 350 gives 43, and the value falls toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // After cancelling itself this timer is abandoned. timeRemaining keeps the
                    // value from the last unpaused tick, so Continuar picks up from there.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A flag can be set after the last tick but before the finish fires. Without this
                // return, a paused or closed screen would still whistle, speak and open
                // MainActivity15.
                if (isPaused || isCanceled) return;
                // Check sharedPref for whistle sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Check sharedPref for text-to-speech
                if (sharedPref.getBoolean("voz", true)) {
                    // Add the message to the TTS queue and speak it
                    String msg = ejercicioName;
                    // Announces the exercise that is about to start, the same name shown as the
                    // title.
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);

                // Starting MainActivity15 and finishing current activity
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity15 cannot lead back to this pause.
                finishAffinity();
            }
        }.start();

        //boton salida y compartir timer pausa...
        ImageView salida = findViewById(R.id.buttonClose);
        // The close button opens the confirm dialog and pauses. The dialog's own continue button
        // only dismisses it, so the countdown stays stopped until Continuar on this screen.
        salida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //llamar la clase cerrar rutina
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown, so the time spent in the chooser does not count
                // against the rest.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //btnContinuar
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so a press cannot replace a running
                // timer and reset it.
                if (!isPaused) return;
                // Check if text-to-speech is enabled in SharedPreferences
                if (sharedPref.getBoolean("voz", true)) {
                    // Get the string to be spoken from resources
                    String msg = getResources().getString(R.string.sn_weiter);
                    // Add the message to the TTS queue and speak it
                    ttsManager.initQueue(msg);
                }
                // Start the GIF animation and set isPaused and isCanceled to false
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so only one timer can
                    // reach onFinish and open the next screen.
                    countDownTimer.cancel();
                }
                // Resume the countdown timer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue the countdown only while neither paused nor canceled
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        // Same guard as the first timer. A pause pressed during this resumed run
                        // must stop the move to MainActivity15.
                        if (isPaused || isCanceled) return;
                        // Add the message to the TTS queue and speak it
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }
                        progressBar.setProgress(0);

                        // Start the MainActivity15 activity and finish the current activity
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //btnPause timer
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing sets only isPaused. The running timer then stops on its next tick and
                // leaves timeRemaining at its last value for Continuar to read.
                isPaused = true;

                // Check if voice is enabled in shared preferences
                if (sharedPref.getBoolean("voz", true)) {
                    // Get the message from resources
                    String msg = getResources().getString(R.string.sn_pause);
                    // Add message to the TextToSpeech queue
                    ttsManager.initQueue(msg);
                }
            }
        });

        //btnLEFT
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                // Setting isCanceled as well as isPaused makes the running timer cancel itself on
                // its next tick, so it cannot fire onFinish and open MainActivity15 after this
                // screen has moved on.
                isCanceled = true;
                // Check if voice is enabled in shared preferences
                if (sharedPref.getBoolean("voz", true)) {
                    // Announce the previous exercise
                    String msg = ejercicio0Name;
                    // Add message to the TextToSpeech queue
                    ttsManager.initQueue(msg);
                }

                // Start MainActivity7
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                // Left opens MainActivity7 after announcing ejercicio0Name. It uses finish, so
                // only this activity is closed.
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finish current activity
                finish();
            }
        });

        //btnright
        ImageView btnRight = findViewById(R.id.right);
        // Right skips the rest of the countdown and opens the same MainActivity15 that onFinish
        // opens. Unlike onFinish, there is no whistle, and it uses finish instead of
        // finishAffinity.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                isCanceled = true;
                // Check if voice is enabled in shared preferences
                if (sharedPref.getBoolean("voz", true)) {
                    // Announce the next exercise
                    String msg = ejercicioName;
                    // Add message to the TextToSpeech queue
                    ttsManager.initQueue(msg);
                }

                // Start MainActivity15
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finish current activity
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible again, even while paused. Only the
        // flags decide whether the countdown runs.
        super.onStart();
        // Start the animation
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the animation
        gifImageView.stopAnimation();
    }

    /**
     * Back never calls super, so pressing it alone cannot leave the screen. It opens the confirm
     * dialog and pauses the countdown.
     */
    @Override public void onBackPressed() {
        //llamar la clase cerrar rutina
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //publi
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener callbacks are empty, so a failed or closed ad has no effect on the
        // countdown.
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
        // The null checks cover lifecycle calls that could arrive before onCreate has assigned the
        // banner.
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
        // The timer is cancelled when the activity is destroyed, so it cannot finish later and
        // open MainActivity15 from a dead screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //CLASE DIALOGO
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once. Creating an instance is all a
         * caller needs, and no reference is kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or Back dismisses the dialog. The screen then stays
            // paused, the same as with the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new

                    ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Exit sets isCanceled so no timer can move on. It then closes this activity and opens
            // Clase6Nivel2Entreno3.
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel the timer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
                }
            });

            // This only dismisses the dialog. The countdown resumes only through the screen's
            // Continuar button, because isPaused is still set.
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }
    }

}
