/*
 * Runs a fixed 40-second countdown with a looping exercise GIF from assets, a seconds counter and
 * a progress bar, then opens MainActivity6 when time runs out. Pausing works by flags: each pause
 * or exit action sets isPaused, and exits also set isCanceled. The running timer checks these
 * flags on each tick and cancels itself, while timeRemaining keeps the last running value. The
 * resume button starts a fresh timer from timeRemaining with the same tick and finish logic.
 * Whistle and spoken cues depend on the "pito" and "voz" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {



    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the timer length and is also the base of the percentage
     * divisor, so it must not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Only the resume button sets this back to false; the timer callbacks read it on every tick
     * and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only by actions that leave this screen, so a timer that is still scheduled never reaches
     * onFinish and opens MainActivity6 on top of the new screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running, which the resume button restarts from. It stays
     * 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * Previous exercise name, spoken only when the left button returns to MainActivity5.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick.
                // Closing the info dialog does not resume it; only the resume button clears
                // isPaused.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno1(Pause_6.this);
            }
        });


        ejercicio0Name =  getResources().getString(R.string.trx_03);
        ejercicioName =  getResources().getString(R.string.trx_04);
        ejercicioDesc =  getResources().getString(R.string.trx_04);;
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // cannot be opened, the exception is swallowed and nothing else happens.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView imageClases = (ImageView) findViewById(R.id.ejer6);
        imageClases.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the colorRojo color.
        imageClases.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView nivelImage = (ImageView) findViewById(R.id.image);
        nivelImage.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous click listener below can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout layoutSubirNivel = (LinearLayout) findViewById(R.id.info);
        layoutSubirNivel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown the same way the pause button
                // does.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Kept in a field so the timer callbacks and buttons read the current "pito" and "voz"
        // settings when they fire.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationText = "40";
        // The string parses to 40, so the timer below runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(durationText);



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so as progress falls from 100 toward 0
        // it empties from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // The multiplication is done in int (40000) before widening to long, which is enough for
        // small durations.
        long time = duration * 1000;
        // Ticks every 100 ms, so the display and progress update ten times per second.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 39950 ms shows 39 and the last
                    // second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 10000 ms gives 25.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer stops itself here, so a pause takes
                    // effect within one 100 ms tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Drops a finish that arrives after a pause or after leaving the screen, so no
                // sound, speech or navigation follows.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task,
                // unlike the arrow buttons, which call finish.
                finishAffinity();
            }

        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon shows the exit dialog and pauses. Dismissing the dialog leaves
                // the countdown paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers a plain-text link to the app's store page through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonAdelantar = (ImageView) findViewById(R.id.continuar);
        buttonAdelantar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while running, so tapping resume cannot start a second timer next to the
                // first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, because its first tick
                // checks them.
                isCanceled = false;

                long time = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have seen the pause flag yet if pause was tapped
                    // within the last 100 ms. Cancelling it keeps only one timer driving the
                    // screen.
                    countDownTimer.cancel();
                }
                // Runs only the remaining time but still divides by the full duration. For
                // example, resuming at 20000 ms continues the bar from 50, not 100.
                countDownTimer = new CountDownTimer(time, 100) {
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

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });



        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer notices it on its next tick, and timeRemaining
                // keeps the value from the last running tick.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }


            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set before leaving so the running countdown cancels itself on its
                // next tick instead of reaching onFinish and opening MainActivity6 on top of the
                // chosen screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since this button returns to MainActivity5.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // finish is used here, so activities below this one in the task are kept.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button. The pending countdown must not fire onFinish after this
                // manual skip has already opened MainActivity6.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Moves on at once without waiting for the countdown or playing the whistle.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, without changing isPaused, so the
        // countdown stays paused if it was paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the same exit confirmation as the close icon instead of leaving, and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Building an instance shows the exit confirmation. The instance is not kept, and as an inner
     * class its listeners write the activity's isCanceled and call its finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it. Either way the countdown
            // stays paused until the resume button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the screen remains paused.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the countdown first, so leaving the routine does not let onFinish
                    // start MainActivity6 afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase5Nivel2Entreno1 screen after this activity has been
                    // marked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Behaves like the close icon: only dismisses, with no resume.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private AdView mBottomBanner;

    /**
     * Builds one ad request with DEVICE_ID registered for test ads and loads it into the bottom
     * banner. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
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
            // Null-checked because onCreate assigns the banner partway through; resume and pause
            // follow the activity lifecycle.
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
        // Cancels the current timer so it cannot keep running after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner once the activity is gone.
            mBottomBanner.destroy();
        }
    }

}
