/*
 * Runs a 50-second rest countdown before the next exercise, showing that exercise's animated GIF,
 * a seconds counter, a shrinking progress bar and a bottom ad banner. onCreate wires everything.
 * The timer's onTick updates the display only while the shared isPaused and isCanceled flags are
 * both clear, and its onFinish whistles and/or speaks the exercise name according to preferences,
 * then opens MainActivity3. The pause, info, share, close and back controls only set isPaused,
 * which makes the next tick cancel the timer. The continue control rebuilds a timer from
 * timeRemaining, and the side arrows set both flags and jump to MainActivity2 or MainActivity3.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    // campos de texto
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Timer
    private TextView textView;
    /**
     * Last millisUntilFinished seen by a tick while running; the continue handler starts its new
     * timer from this value, so it is the point a pause resumes from.
     */
    private long timeRemaining;
    /**
     * isPaused stops the display and makes the next tick cancel the timer, and can be undone by
     * the continue button. isCanceled marks that the screen is being left, and both flags make
     * onFinish return without navigating.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds; also the divisor base that scales remaining milliseconds to
     * progress values.
     */
    private int duration;
    private ProgressBar progressBar;

    //Gif
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    //ADMOB
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info-button
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses via the flag rather than cancelling directly, so the running timer stops itself
        // on its next tick and timeRemaining keeps the last shown value.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(Pause_3.this);
            }
        });

        //ELIGIENDO EJERCICIO
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array. If opening
        // or reading fails, the exception is swallowed and the view is left with no GIF bytes.
        try {
            // Leer el archivo GIF desde la carpeta assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(inputStream);

            // Configurar el GifImageView con el byte array
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // icon
        ImageView icon = (ImageView) findViewById(R.id.ejer3);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // image
        ImageView image1 = (ImageView) findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_05);

        // Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen, so time does not run out while
        // the user reads. The user must press continue to resume after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el gif y el timer
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Admob
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Starting Exercise
        TextView textExercise = (TextView) findViewById(R.id.textPausa);
        textExercise.setText(R.string.preparate);

        // Set up Timer
        textView = (TextView) findViewById(R.id.timer);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds gives durationInMillis = 50 * 1000 = 50000 below, ticking every 100 ms.
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so that its fill shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        long durationInMillis = duration * 1000;
        // The countdown starts immediately in onCreate, before the TTS engine may have finished
        // initialising, and it keeps running while the activity is stopped.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49999 ms shows 49 and the final partial
                    // second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration * 10 = 500, mapping 50000 ms to 100 and 25000 ms to 50,
                    // so the value falls linearly to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause takes effect; the timer object
                    // is then dead and must be replaced, which is what the continue handler does.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or cancel, so the next screen
                // opens only for an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                // Both preference keys default to true, so the whistle and the spoken name play
                // unless the user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Finalizar la actividad actual y ir a la siguiente pantalla inmediatamente
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the same task,
                // leaving MainActivity3 as the only workout screen.
                finishAffinity();
            }
        }.start();

        // Cerrar Entreno
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown and the countdown paused. Dismissing the dialog without
                // leaving keeps isPaused true, so the timer stays stopped until continue is
                // pressed.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share-button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Acts only after a pause; pressing continue while the timer runs would otherwise
                // start a second timer from a stale timeRemaining.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the flags and timer change, so the new timer starts exactly
                // where the last running tick left off.
                long timerRestaurable = timeRemaining;
                // Cancels any existing timer object before replacing it, so two timers never drive
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, with a shorter total time.
                // Progress still divides by duration * 10, so a resume at 20000 ms continues the
                // bar from 40, not from full.
                countDownTimer = new CountDownTimer(timerRestaurable, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Announce the next exercise
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Finalizar la actividad actual y ir a la siguiente pantalla inmediatamente
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The spoken "pause" cue is queued after the flag is set; the timer itself stops
                // on its next tick within about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Retroceso
        ImageView restart = (ImageView) findViewById(R.id.left);
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags ensures that any tick or finish still pending returns early
                // and cannot also launch MainActivity3.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    // Announces ejercicio0Name, the exercise of the screen being returned to,
                    // rather than the upcoming one.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Finalizar la actividad actual y volver a la pantalla anterior inmediatamente
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Plain finish closes only this screen, unlike onFinish, which clears the task's
                // activities below it.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest. Both flags silence the running timer, then the next
                // exercise is announced and opened at once.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Finalizar la actividad actual y ir a la siguiente pantalla inmediatamente
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again; onStop stops it so it does
        // not animate off-screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never leaves directly; it pauses and asks
        // through the close dialog instead.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * BANNER
     */
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device. The listener callbacks are empty,
        // so load and close events have no effect here.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks cover lifecycle calls that arrive before the banner is looked up in
        // onCreate.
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
        // Cancelling here stops ticks and onFinish from running after the activity is gone, which
        // would otherwise still launch MainActivity3.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * DIALOG CERRAR RUTINA
     */
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog as a side effect of construction; callers discard the
         * instance. The close icon and continue button only dismiss it, while exit leaves the
         * workout.
         */
        private DialogCerrarRutina(Context context) {

            // Create the Dialog here
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the paused timer can no longer
                    // navigate, and the user is sent to the Clase5Nivel3Entreno5 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
