/*
 * Shows a 50-second rest before the exercise named by R.string.z38: its looping GIF from assets,
 * its title and a shrinking progress bar. The rest then moves on to MainActivity6 with an optional
 * whistle and spoken name. Each button writes the shared flags isPaused and isCanceled, and the
 * active timer reads them on every 100 ms tick and cancels itself when either is set. Resuming
 * creates a new timer sized from timeRemaining, the value left by the last tick that ran while
 * unpaused. The arrows go straight to MainActivity5 or MainActivity6, and the exit dialog leads to
 * Clase7ActivityNivel_3.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity{

    /**
     * The ad request builder marks this device as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //Set this right for ad test

    /**
     * Holds the exercise GIF. onStart and onStop start and stop its animation along with the
     * screen's visibility.
     */
    private GifImageView gifImageView;

    //VARIABLES
    String ejercicio0Name;
    /**
     * Used as the title, the end-of-rest announcement and the right-arrow announcement.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed on only as the "video" extra to the detail screen.
     */
    String ejercicioVideo;

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Holds the "pito" and "voz" switches, each read as true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it also fixes the divisor for the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Any handler that sets this or isCanceled stops the running timer within one tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by the arrows and by the exit button, and cleared again by continue.
     */
    private boolean isCanceled = false;
    /**
     * Starting length for the resumed timer, updated only by ticks that run while not paused.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and dismissing it does not resume
                // it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases7Nivel3(Pause_6.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow returns to MainActivity5.
        ejercicio0Name = getResources().getString(R.string.z23); //Nombre del ejercicio previo ↓
        ejercicioName = getResources().getString(R.string.z38); //Nombre del ejercicio ↓
        ejercicioDesc = getResources().getString(R.string.Desc_z38); //Descripción del ejercicio ↓
        ejercicioGif = "z38.gif"; //Nombre del gif ↓
        ejercicioVideo = "8XToAM3I8YE"; //ID del video ↓

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the full asset as bytes. If the open fails, the exception is swallowed, the
            // view stays empty and the countdown starts anyway.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicios = findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo, so the ejer6 icon shows red.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies let the anonymous listener capture the current exercise data.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opening the detail screen with the four exercise values leaves this countdown
                // paused.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TTS
        ttsManager = new TTSManager();
        // The TTS manager is initialised before the timer starts, because the timer's onFinish
        // calls it.
        ttsManager.init(this);

        //Contador
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 50 seconds.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);//progressbar start position

        textView = (TextView) findViewById(R.id.timer);

        // 50 * 1000 = 50000 ms, multiplied as int and then widened to long.
        long milsec = duration * 1000; //milseconds
        countDownTimer = new CountDownTimer(milsec, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Shows whole seconds truncated toward zero: 4999 ms shows 4.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 50 * 10 = 500 is the divisor, so 50000 ms maps to 100, 25000 to 50, and 499
                    // to 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));//here you can set progressbar for decrease
                    timeRemaining=millisUntilFinished;
                } else {
                    // Cancelling keeps the previous tick's timeRemaining, and continue resumes
                    // from that value.
                    this.cancel();
                }
            }

            public void onFinish() {
                // A flag set after the last tick prevents navigation here; the continue button can
                // restart from timeRemaining.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise shown on this screen, which is also the one
                    // MainActivity6 shows next.
                    String ejercicioName = Pause_6.this.ejercicioName;
                    Pause_6.this.ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also clears the activities beneath this one that share its
                // affinity, so back from MainActivity6 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first and then the pause flag is set; the timer halts on its
                // next tick.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and returning from the chooser leaves it paused.
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler does nothing unless a pause is in effect.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared, so resuming also works after the timer was stopped by
                // isCanceled.
                isCanceled = false;

                // A pause at 31200 ms, for example, gives a new 31200 ms timer.
                long milsec = timeRemaining;

                if (countDownTimer != null) {
                    // The previous timer may not have ticked since the pause, so it is cancelled
                    // explicitly.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(milsec, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The original duration stays the base, so the bar continues from its
                            // paused level.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));//here you can set progressbar for decrease
                            timeRemaining=millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_6.this.ejercicioName;
                            Pause_6.this.ttsManager.initQueue(ejercicioName);
                        }
                        // This finish matches the first timer's: whistle, name, then MainActivity6
                        // with the task below cleared.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sets the flag only; the timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and a pending onFinish returns without
                // opening MainActivity6.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombrePreviousEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombrePreviousEjercicio);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is finished here, not the activities below it.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These flags also stop the running timer before the forward jump.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreNextEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreNextEjercicio);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses plain finish, unlike the automatic end, which calls finishAffinity.
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return to the foreground without reading isPaused, so
        // the GIF may run during a pause.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of closing the screen.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Publicidad Banner abajo
    private void setUpBottomBanner(){
        //Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads the banner with a request that marks the test device.
        mBottomBanner.loadAd(adRequest);

        // Neither callback does anything.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Cuadro de dialogo on Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, and the caller keeps no reference.
         * Close, continue, the back key and a tap outside only dismiss it, so the countdown
         * remains paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonConinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps any timer callback from opening MainActivity6 after
                    // leaving.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    // Starts Clase7ActivityNivel_3 through the application context once this
                    // screen is finished.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });

            buttonConinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Passes the resume on to the AdView when it exists.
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
            // Cancelling the timer stops any tick or finish from running against a destroyed
            // screen.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
