/*
 * Runs a 35 second rest countdown before the next exercise, showing that exercise's title, its
 * looping GIF from assets and a bottom banner ad. A CountDownTimer ticking every 100 ms updates
 * the seconds text and a progress bar. When it ends it can whistle and speak the exercise name,
 * then opens MainActivity7 and closes the activities below it in the task. Pause, info, share,
 * close and back only set isPaused, and the timer stops itself on its next tick; continue builds a
 * new timer from timeRemaining. The left and right arrows also set isCanceled and jump to
 * MainActivity6 or MainActivity7.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.Clase6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.DialogInfoClases6Nivel1Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The listeners and both timer versions coordinate only through isPaused, isCanceled and
 * timeRemaining. Only continue and onDestroy call the timer's cancel directly.
 */
public class Pause_7 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that updated the display; continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Total rest in seconds, set once in onCreate. Both timers use it as the progress bar scale,
     * even after a resume with less time left.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back, and cleared only by continue. While it is true,
     * onFinish returns without moving on.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen through left, right or exit in the close dialog, so a timer
     * still running cannot also open MainActivity7. Continue clears it.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // info
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Pauses before handing this activity to the info dialog's constructor; the user resumes
        // with the continue button.
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno8 dialog = new DialogInfoClases6Nivel1Entreno8(Pause_7.this);
            }
        });

        // ejercicio0Name is spoken when going back to MainActivity6. ejercicioName titles this
        // screen and is spoken when moving on to MainActivity7.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset path read below and also passed to the detail screen.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the GIF view as bytes. If it cannot be
        // read the view stays empty and the rest of the setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Local copies captured by the listener below, so the detail screen receives the values
        // set just above.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        LinearLayout info_click = findViewById(R.id.info);
        info_click.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);

            }
        });

        // GONE removes ejer9 through ejer15 from the layout, so they leave no blank space as
        // INVISIBLE would.
        ImageView ocultar0 = findViewById(R.id.ejer9);
        ocultar0.setVisibility(View.GONE);
        ImageView ocultar = findViewById(R.id.ejer10);
        ocultar.setVisibility(View.GONE);
        ImageView ocultar2 = findViewById(R.id.ejer11);
        ocultar2.setVisibility(View.GONE);
        ImageView ocultar3 = findViewById(R.id.ejer12);
        ocultar3.setVisibility(View.GONE);
        ImageView ocultar4 = findViewById(R.id.ejer13);
        ocultar4.setVisibility(View.GONE);
        ImageView ocultar5 = findViewById(R.id.ejer14);
        ocultar5.setVisibility(View.GONE);
        ImageView ocultar6 = findViewById(R.id.ejer15);
        ocultar6.setVisibility(View.GONE);


        // The banner must be found before setUpBottomBanner loads into it; the lifecycle methods
        // below check it for null.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the pito whistle and voz voice switches; both count as true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; the timer below gets 35 * 1000 = 35000 ms with a tick every 100 ms.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it shrink toward the other end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created once and shared by both timers and all the buttons for spoken prompts.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            public void onTick(long millisUntilFinished) {
                // A running timer is never stopped directly by the pause buttons; it notices the
                // flags on its next tick, at most 100 ms later, and cancels itself. timeRemaining
                // keeps the last value shown, so a resume restarts from that point.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, rounded down: 34999 ms shows 34, and the last second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);

                    // Dividing by duration * 10 = 350 maps the milliseconds left onto 100 down to
                    // 0: 35000 gives 100, 17500 gives 50, 349 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si está pausado o cancelado
                }
            }

            @Override
            public void onFinish() {
                // A timer that runs out after a pause or a move to another screen must not
                // whistle, speak or launch the next exercise.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    // hacemos un pito
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Iniciar la nueva actividad
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                // finishAffinity then closes this activity together with the ones below it in the
                // task, so MainActivity7 ends up at the bottom. overridePendingTransition(0, 0)
                // drops the switch animation.
                startActivity(intent);

                overridePendingTransition ( 0, 0 );
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it. Pausing right after stops the countdown on its
                // next tick while the user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before leaving for the share chooser. Coming back does not resume; the
                // user must press continue.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the last tick's value. For example, paused at 12000 ms, the new
                // timer runs 12000 ms and its first update sets progress to about 34 on the same
                // 35 second scale.
                long timeRemaining_ = timeRemaining;

                // The paused timer has usually already stopped itself on a tick, but cancelling
                // here also covers one that has not ticked since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining_, 100) {
                    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end of rest as the first timer: guard, whistle, speak the exercise,
                        // then start MainActivity7 and close the task below it.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Iniciar la nueva actividad
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);

                        overridePendingTransition ( 0, 0 );
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing pause again while already paused repeats the spoken prompt, because
                // nothing checks the current state.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer stops and cannot also open MainActivity7
                // while MainActivity6 is starting. Plain finish leaves the activities below in
                // place, unlike the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);

                overridePendingTransition ( 0, 0 );
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the pause. It leads to the same screen as the timer's end, but
                // through finish, so earlier activities in the task stay.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);

                overridePendingTransition ( 0, 0 );
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it restarts whenever the screen comes back and stops
        // when the screen is hidden.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. Like the close button, it opens the exit dialog and pauses.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor; callers do not keep the object.
         */
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also closes it. Like the close and stay buttons, that
            // leaves the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button quedar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the timer stops and cannot open
                    // MainActivity7 after the routine screen has been started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class);
                    startActivity(intent);
                }
            });

            quedar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }

    // AD
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Sends one banner request. The listener's callbacks are empty, so load results change nothing
     * on this screen.
     */
    private void setUpBottomBanner() {
        // basic ad setup
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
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

    // region banner lifecycle
    @Override
    public void onResume() {
        // Only the banner follows the activity lifecycle here; isPaused is not touched, so the
        // countdown flags stay as they were.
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
        // Cancelling here keeps a leftover timer from running onFinish and starting MainActivity7
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
