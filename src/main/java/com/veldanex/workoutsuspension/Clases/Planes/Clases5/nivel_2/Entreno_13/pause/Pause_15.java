/*
 * Runs a rest countdown before an upcoming exercise. A 40-second timer drives a text countdown and
 * a progress bar; when it ends, it optionally whistles and speaks the next exercise name, then
 * opens MainActivity15 and calls finishAffinity. Pausing is cooperative: controls that lead
 * elsewhere set isPaused, and leaving also sets isCanceled. The running timer sees the flag on its
 * next tick and cancels itself, while timeRemaining keeps the last ticked value so Continue can
 * start a fresh timer from there. Left and right jump straight to MainActivity9 or MainActivity15,
 * and an inner dialog offers leaving for the workout overview.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.Clase5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.DialogInfoClases5Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_13.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Default preferences: the "pito" key gates the whistle and "voz" gates spoken text. Both read
     * as true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It is also the base of the progress
     * divisor, so the bar runs from 100 down to 0.
     */
    private int duration;
    private TextView textView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    private boolean isPaused = false; // Tracks whether the timer is currently paused
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Tracks whether the timer is currently canceled
    /**
     * Only written on ticks that run while neither flag is set, so after a pause it holds the
     * value from the last accepted tick.
     */
    private long timeRemaining = 0; // Tracks the remaining time of the timer

    private GifImageView gifImageView;

    /**
     * Name, description, GIF asset and video id of the upcoming exercise, filled in onCreate and
     * passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Name of the preceding exercise, spoken when the left button goes back.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set vista
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Set ayuda dialog 'Clase Info'
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the timer cancels itself on
        // its next tick. Closing the dialog does not resume anything; the user must press
        // Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The constructor shows the dialog itself; the variable is not used afterwards.
                DialogInfoClases5Nivel2Entreno13 dialog = new DialogInfoClases5Nivel2Entreno13(Pause_15.this);
            }
        });

        // The previous and upcoming names use the same string resources as rows nine and ten of
        // the info dialog.
        ejercicio0Name =getResources().getString(R.string.z89);
        ejercicioName =getResources().getString(R.string.z55);
        ejercicioDesc =getResources().getString(R.string.Desc_z55);
        ejercicioGif="z55.gif";
        ejercicioVideo="yadSyxuu0DA";
        // Exercise indicators eleven to fifteen are hidden, leaving ten.
        ejer11= findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12= findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13= findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14= findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15= findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);
        TextView tituloView = (TextView)findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset read fails, the GIF view stays empty, but the screen and the timer still
        // start.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // The tenth indicator gets the exercise icon tinted red. SRC_IN keeps the icon's shape and
        // replaces its colors, marking the upcoming position.
        ImageView ejer10=(ImageView)findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejerImage=(ImageView)findViewById(R.id.image);
        ejerImage.setImageResource(R.drawable.clases_05);

        // Final copies, so the anonymous click listener can capture them.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        // Tapping the info area pauses like the other controls and opens DetailActivityClases with
        // four extras under the keys titulo, desc, gif and video.
        LinearLayout infoClass = (LinearLayout) findViewById(R.id.info);
        infoClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner dereferences it.
        setUpBottomBanner();

        TextView pause=(TextView)findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Fetching the default SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Time duration
        duration = Integer.parseInt("40");

        // Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the filled part of the bar is anchored at the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        // Timer
        textView = (TextView) findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts because onFinish and several buttons queue
        // speech through it.
        ttsManager.init(this);

        // Iniciar el contador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer ends itself here; the button handlers only set flags
                // and never stop this timer directly.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so 40000 ms gives 100 and 23400 ms gives 58 (58.5
                    // truncated).
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Track the remaining time
                } else {
                    cancel(); // Cancel the timer if the activity is paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or cancel must not whistle or
                // navigate.
                if (isPaused || isCanceled) return;
                boolean pito = sharedPref.getBoolean("pito",true);
                if (pito) SoundPool.playWhistle(getApplicationContext());

                boolean vz = sharedPref.getBoolean("voz",true);
                if (vz) {
                    String ejercicio = ejercicioName;
                    // Speaks the upcoming exercise name as the next screen opens.
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent clase = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity. The left and right buttons use plain finish instead.
                finishAffinity();
            }
        }.start();

        // Cerrar entrenamiento
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Close shows the confirm dialog and pauses the countdown in the same way as the back key.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // Compartir aplicación
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses too, since the chooser takes the user away from this screen.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // Continuar
        ImageView start = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                boolean vz = sharedPref.getBoolean("voz",true);
                if (vz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                // Resume the timer
                isPaused = false;
                // Both flags are cleared before the new timer starts because its first tick checks
                // them.
                isCanceled = false;
                // The restart uses the remaining time from the last accepted tick. For example, a
                // pause after the 23400 ms tick resumes at 23400 ms and shows 23. Any old timer is
                // canceled first in case it has not yet reached its self-cancel tick.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, not by the resumed
                            // length, so the bar continues from where it stopped instead of
                            // refilling.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Track the remaining time
                        } else {
                            cancel(); // Cancel the timer if the activity is paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausar
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps that last value for Continue.
                gifImageView.stopAnimation();
                isPaused=true;

                boolean vz = sharedPref.getBoolean("voz",true);
                if (vz) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }
            }
        });

        // Ejercicio previo
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the current timer cancels on its next tick and also skips
                // its finish work; leaving here must not also launch MainActivity15.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz) {
                    // The previous exercise name is announced as MainActivity9 opens.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent nextActivity = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the timer's finishAffinity.
                finish();
            }
        });

        // Siguiente ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same destination as the timer's end, but immediate: it speaks the upcoming name
                // and opens MainActivity15.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz",true);
                if (voz) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent nextActivity = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused; the
        // timer is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF animation while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the confirm dialog and pauses, as the close
        // button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Alerta cerrar rutina
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the leave confirmation. It is an inner class so its buttons can set
         * isCanceled and finish the outer activity.
         */
        private DialogCerrarRutina(Context context) {

            // Declaracion del cuadro de dialogo
            final Dialog dialog = new Dialog(context);
            // Sin barra de titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Permite cancelar el cuadro de dialogo
            dialog.setCancelable(true);
            // Transparente el background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Referenciando a los xml
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Botones
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button resume = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps the timer's finish from launching MainActivity15
                    // after the user chose to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_15.this.finish();
                    // Starts the workout overview; the dialog was dismissed and this activity
                    // finished above.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno13.class));
                }
            });
            // Continuing from the dialog only dismisses it; the countdown stays paused until the
            // screen's own Continue button is pressed.
            resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID added as a test device and loaded into the banner.
        // Both listener callbacks are empty, so load and close events trigger nothing.
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerAdRequest);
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
        // The banner is forwarded the activity's resume, pause and destroy calls.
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
        // Canceling here keeps a still-running countdown from reaching onFinish and starting
        // MainActivity15 once this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
