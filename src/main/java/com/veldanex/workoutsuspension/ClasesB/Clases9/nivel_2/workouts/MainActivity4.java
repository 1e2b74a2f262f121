/*
 * Runs one timed exercise of a routine screen. It shows the exercise title, an image and an
 * animated GIF read from the assets, then starts a 30-second countdown that updates a number and a
 * reversed progress bar. Pause, info, share, close and back set isPaused, and the running timer
 * cancels itself on its next tick. Continue builds a new timer from timeRemaining. When time runs
 * out, or the left or right arrow is pressed, it can play a whistle and speak a voice prompt,
 * depending on the preferences, then opens Pause_5 or Pause_4 and finishes.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_4;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {

    // Textos ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    // Gif
    private GifImageView gifImageView;

    // Cuenta atras
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the first timer's length and is also the divisor that
     * turns the remaining milliseconds into a progress value.
     */
    private int duration;
    private TextView textView;
    /**
     * Assigned and initialised near the end of onCreate. The click listeners and onCountdownFinish
     * queue speech on it, and they only run after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    // Banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id. Its value is not read anywhere else.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Boton pausa o de continuar cuenta atras
    private boolean isPaused = false;
    /**
     * Holds whichever timer is currently running. Continue replaces it, and onDestroy cancels the
     * current instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen through left, right or the dialog's exit. Ticks then
     * cancel the timer and onFinish returns, so a countdown that is still running cannot also open
     * Pause_5.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused. For example, pausing about twelve
     * seconds into 30 leaves roughly 18000, and continue restarts the countdown from that value.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // dialog informacion clase
        ImageView btn = findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown. The timer stays
                // stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases9Nivel2(MainActivity4.this);
            }
        });


        // Textos ejercicio
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        // Imagen ejercicio
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view. If opening or
        // reading throws IOException, the exception is ignored and setBytes and startAnimation are
        // skipped.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ir a descripcion
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView iconofondo2 = findViewById(R.id.ejer4);
        iconofondo2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout parent = findViewById(R.id.info);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown like the other overlay actions.
                // Returning does not resume it; only continue does.
                gifImageView.stopAnimation();
                isPaused =true;
                Intent abrirVentana = new Intent(MainActivity4.this, DetailActivityClases.class);
                abrirVentana.putExtra("titulo", titu);
                abrirVentana.putExtra("desc", des);
                abrirVentana.putExtra("gif", g);
                abrirVentana.putExtra("video", v);
                startActivity(abrirVentana);
            }
        });

        // Cuenta atras y sonido fin
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 30 seconds. The preferences loaded just above are read only for
        // the "voz" and "pito" switches.
        String durationText = "30";
        duration = Integer.parseInt(durationText);

        // Descanso de x segundos, desaparecen los ejercicios
        ImageView iconofondo9 = findViewById(R.id.ejer9);
        iconofondo9.setVisibility(View.GONE);

        // Descanso de x segundos, desaparecen los ejercicios
        ImageView iconofondo10 = findViewById(R.id.ejer10);
        iconofondo10.setVisibility(View.GONE);

        // Descanso de x segundos, desaparecen los ejercicios
        ImageView iconofondo11 = findViewById(R.id.ejer11);
        iconofondo11.setVisibility(View.GONE);

        // Descanso de x segundos, desaparecen los ejercicios
        ImageView iconofondo12 = findViewById(R.id.ejer12);
        iconofondo12.setVisibility(View.GONE);

        // Descanso de x segundos, desaparecen los ejercicios
        ImageView iconofondo13 = findViewById(R.id.ejer13);
        iconofondo13.setVisibility(View.GONE);

        // Descanso de x segundos, desaparecen los ejercicios
        ImageView iconofondo14 = findViewById(R.id.ejer14);
        iconofondo14.setVisibility(View.GONE);

        // Descanso de x segundos, desaparecen los ejercicios
        ImageView iconofondo15 = findViewById(R.id.ejer15);
        iconofondo15.setVisibility(View.GONE);

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // boton continuar cuenta atras
        ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing continue while the countdown is running does nothing, so a second timer
                // is not created.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long durationInMillis = timeRemaining;
                // The old timer is cancelled before it is replaced. Otherwise both timers could
                // write the text and progress, and both could reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10, so with duration 30 the divisor is 300.
                            // 30000 ms gives 100, 15000 gives 50 and 299 gives 0, so progress
                            // counts down linearly to zero.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // If the user paused or left right before the timer ran out, this return
                        // keeps the screen from moving on to Pause_5.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true when it is unset, so the resume phrase is
                // spoken unless the user turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak); }
            }
        });


        // boton pausa cuenta atras
        ImageView imageView1 = findViewById(R.id.pausa);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag. The running timer notices it on its next 100 ms tick,
                // cancels itself and keeps the last timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak); }

                isPaused = true;
            }
        });


        // boton izquierda
        ImageView imageView2 = findViewById(R.id.left);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer at its next tick before this activity
                // finishes. The spoken prompt combines the pausa string with the current exercise
                // name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(textToSpeak); }

                // The zero transition animations make the switch to the rest screen appear
                // instant, and finish removes this exercise from the back stack.
                Intent abrirVentana = new Intent(MainActivity4.this, Pause_4.class);
                startActivity(abrirVentana);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // boton derecha
        ImageView imageView3 = findViewById(R.id.right);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward speaks the next exercise's name and opens Pause_5. This is the
                // same screen the countdown opens when it ends naturally.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(textToSpeak); }

                Intent abrirVentana = new Intent(MainActivity4.this, Pause_5.class);
                startActivity(abrirVentana);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Boton cerrar rutina. Parar animación en segundo plano cuando se pulsa el boton
        ImageView imageViewVolver = findViewById(R.id.buttonClose);
        imageViewVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown while the countdown is paused. Dismissing it does not
                // resume the timer.
                new DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused =true;

            }
        });

        // compartir
        ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown and the GIF before the system chooser opens, so no
                // time is lost while the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused =true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Progressbar barra sentido contrario
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so as progress falls toward 0 it drains from
        // the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, so onCountdownFinish always
        // finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 seconds becomes 30000 ms, with a tick every 100 ms. The first tick therefore shows 29
        // or 30, because the division by 1000 truncates, for example 29900/1000 = 29.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }


    // Reanudar animación al volver a primer plano
    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts when the screen comes back to the foreground. A countdown paused
        // earlier stays paused until continue is pressed.
        gifImageView.startAnimation();
    }


    //Parar animación en segundo plano cuando se pasa a stop
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the GIF here does not set isPaused, so the countdown keeps running while the
        // activity is stopped.
        gifImageView.stopAnimation();
    }


    //Boton atrás. No volver a la actividad, sino abrir dialog
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly. It opens the confirmation
        // dialog and pauses the countdown instead.
        new DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }


    // Cuerpo cuenta atras
    private void onCountdownFinish() {
        // The bar is set to 0 explicitly because the last tick can leave a small nonzero value.
        // The "pito" whistle and the "voz" prompt each default to enabled.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Sound end
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(textToSpeak); }

        // Moves on to the rest screen with no transition animation and finishes this activity, so
        // back from Pause_5 cannot return to a completed countdown.
        Intent abrirVentana = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(abrirVentana);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is built. The listener
        // callbacks are empty, so ad loading or closing does not affect the countdown.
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
        // The banner is paused and resumed together with the activity. The null checks protect
        // against a banner that was never found or assigned.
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
        // The timer is cancelled on destroy so that no tick or onFinish runs against this activity
        // after it is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Dialog para cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The dialog has no title and a transparent window background, so only the custom layout
         * is shown. Tapping outside it or pressing back dismisses it, because it is cancelable.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button volver = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The X and continue buttons only dismiss the dialog. The countdown stays
                    // paused until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Exiting marks the countdown as cancelled, then finishAffinity closes this
                    // activity and the activities below it in the same task, and finally starts
                    // the level's class list screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));
                }
            });

            volver.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // show is called at the end of the constructor, so creating a DialogCerrarRutina
            // displays the dialog at once and the instance itself is not kept.
            dialog.show();
        }
    }
}
