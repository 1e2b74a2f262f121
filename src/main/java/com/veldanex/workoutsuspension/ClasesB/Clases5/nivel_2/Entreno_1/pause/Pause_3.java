/*
 * Runs a 40-second rest countdown for one step of a workout, showing the next exercise's title and
 * looping GIF, and then opens MainActivity3 when the countdown ends. The click listeners and
 * timers share state through the isPaused, isCanceled and timeRemaining fields. The buttons never
 * stop a timer directly: they set these flags, and the running timer cancels itself on its next
 * tick or ignores its own finish. The continue button builds a fresh timer from timeRemaining.
 * Whistle and speech cues depend on the "pito" and "voz" preferences, both of which default to on.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.Clase5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.DialogInfoClases5Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Rest length in seconds; it scales both the timer length and the progress-bar calculation.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that halts the rest; the running timer reads it on each tick, and it is
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the rest as abandoned because the user left the screen, so that a pending timer finish
     * cannot start MainActivity3 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of the timer that the continue button
     * creates.
     */
    private long timeRemaining = 0;

    // Ejercicio Info Ejercicios
    String ejercicio0Name;
    /**
     * Serves as the screen title and as the phrase spoken when moving forward; ejercicio0Name is
     * spoken instead when stepping back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // ADMOB
    private AdView mBottomBanner;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, which is why the SourceLockedOrientationActivity lint
        // warning is suppressed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // INFO CLASES
        ImageView buttonInfoClases = findViewById( R.id.buttonInfoClases );
        buttonInfoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the rest, and it stays paused until the user taps
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno1(Pause_3.this);
            }
        } );

        // datos
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Carga el GIF en el objeto GifImageView utilizando el método setBytes
        try {
            // Loads the GIF from assets as raw bytes; if this throws IOException, the view stays
            // empty and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //icon-ejercicios
        ImageView icon_ejercicios = (ImageView) findViewById(R.id.ejer3);
        icon_ejercicios.setImageResource(R.drawable.ic_ejercicios);
        icon_ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imageview_entrenamiento
        ImageView imageview_entrenamiento = (ImageView) findViewById(R.id.image);
        imageview_entrenamiento.setImageResource(R.drawable.clases_b_05);

        // INFO EJERCICIO
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here lets the detail screen be viewed without the rest running out
                // behind it.
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", finalTitulo);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);
                startActivity(i);
            }
        });

        // ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // TEXTO PAUSA
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length comes from this fixed string, not from sharedPref; sharedPref is only
        // read for the "pito" and "voz" flags.
        String cd = "40";
        duration = Integer.parseInt(cd);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // INICIALIZAR TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect lazily: the timer cancels itself at the first tick after a
                // flag is set, so up to one interval can pass first.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Whole seconds are truncated, so 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 100 down to 0: with 40
                    // s the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored on every tick so that a resume starts from the last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or an exit.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from the next screen cannot return to this rest.
                finishAffinity();
            }
        }.start();

        // BOTON X
        ImageView buttonClose = findViewById( R.id.buttonClose );
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog pauses the rest; dismissing the dialog does not unpause it.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        } );

        // BOTON SHARE
        ImageView buttonShare = findViewById( R.id.buttonShare );
        buttonShare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        } );

        // BOTON CONTINUAR
        ImageView continuar = findViewById( R.id.continuar );
        continuar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the timer is running, so two timers can never count at
                // once.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick: a pause at 23400 ms restarts at 23400,
                // showing "23" and progress 58 (23400/400, truncated).
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer has already cancelled itself on a paused tick; cancelling again
                // makes sure it is gone before the field is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer, closing the task stack before the next
                        // exercise.
                        finishAffinity();
                    }
                }.start();
            }
        } );

        // BOTON PAUSE
        ImageView pause = findViewById( R.id.pausa );
        pause.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at that tick's value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        } );

        // BOTON LEFT
        ImageView atras = findViewById( R.id.left );
        atras.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags ensures that any tick or finish still pending does nothing
                // once this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Stepping back announces the previous exercise's name before opening
                    // MainActivity2.
                    final String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a completed countdown, the arrow buttons finish only this activity and
                // keep the rest of the stack.
                finish();
            }
        } );

        // BOTON RIGHT
        ImageView skip = findViewById( R.id.right );
        skip.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward gives the same announcement and target as a completed
                    // countdown, but without the whistle.
                    final String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        } );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden; the countdown keeps running.
        gifImageView.stopAnimation();
    }

    // CERRAR RUTINA
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen, and pauses the rest as
        // the X button does.
        new Pause_3.DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ESCUCHADOR DIALOGO CERRAR APP
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor; callers discard the instance because
         * the dialog keeps itself alive.
         */
        private DialogCerrarRutina(final Context c){

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a touch outside dismiss the dialog, which has the same
            // effect as the close icon: the rest stays paused.
            dialog.setCancelable(true);
            // A transparent background lets the custom layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarR = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirR = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarR = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the rest stays paused until the user taps
                    // continue.
                    dialog.dismiss();
                }
            });

            buttonSalirR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops a pending timer finish from opening MainActivity3 after the
                    // user has chosen to leave for Clase5Nivel2Entreno1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase5Nivel2Entreno1.class);
                    startActivity(i);
                }
            });

            buttonContinuarR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Behaves the same as the close icon, so continuing the routine still requires
                    // the main continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ADMOB
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;

        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);


        // Both callbacks are empty, so ad events do not affect the countdown.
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
        // Forwards the activity lifecycle to the banner so it can pause and resume its own work.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks and the finish callback from touching views or starting
        // activities after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
