/*
 * Runs one timed exercise screen in a workout sequence. It shows an exercise GIF loaded from
 * assets, a 40-second countdown with a progress bar and spoken cues, and buttons that lead to the
 * neighbouring pause screens. The shared flags isPaused and isCanceled make a running timer cancel
 * itself from inside its own onTick. timeRemaining keeps the last tick's value so the play button
 * can start a new timer from there. When the countdown ends, or the forward button is used, the
 * screen opens Pause_3 and finishes; the back button opens Pause_2 instead. The ad banner follows
 * the activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Test device id passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set to 40 in onCreate; it gives the start time in milliseconds
     * and scales the progress value.
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back; a running timer cancels itself on its
     * next tick while this is true, and the play button only acts when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through back, forward or exit, so onTick cancels and onFinish
     * skips the navigation in onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the play button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving forward or when the countdown ends.
     */
    String ejercicioNext;

    /**
     * Assigned in onCreate only so they can be hidden.
     */
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Cuadro de diálogo de información de la clase
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // The info dialog stops the GIF and sets isPaused, so the timer cancels on its next tick;
        // the user must press play to resume from timeRemaining.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno9(MainActivity2.this);
            }
        });

        // Información guardada de este ejercicio
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, read below from the assets folder and also sent to the detail screen.
        ejercicioGif = "z15.gif";
        // Sent to the detail screen as the "video" extra.
        ejercicioVideo = "SzlE8B9SV6U";

        // Información sobre el ejercicio siguiente
        ejercicioNext = getResources().getString(R.string.z78);


        // Oculta los iconos de ejercicios que no se usan en esta clase
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        // Logotipo de la colección
        ImageView imageViewlogo = findViewById(R.id.image);
        imageViewlogo.setImageResource(R.drawable.clases_06);

        TextView textViewtitulo = findViewById(R.id.titulo);
        textViewtitulo.setText(ejercicioName);

        // GIF del ejercicio ​​en movimiento
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before the view gets it; an IOException is
        // swallowed, so the view shows no animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copies captured by the detail listener below and sent as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Imagen que se muestra en la fila superior de los íconos del ejeercicio
        ImageView imageView2 = findViewById(R.id.ejer2);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        // Layout que al hacer click te lleva a una pantalla con más información del ejercicio
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen is opened without finishing this one, so on return this screen
                // stays paused until play is pressed.
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                // Envío datos sobre el ejercicio sobre el que se ha hecho click.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Preferencia de sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio
        duration = Integer.parseInt("40");

        // Anuncio publicitario en la parte inferir de la pantalla
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above.
        setUpBottomBanner();


        // Botón de play del cronometro
        ImageView imageViewcontinuar = findViewById(R.id.continuar);
        imageViewcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the timer runs are ignored, so a second timer is never started on top
                // of a running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick, e.g. paused with 23 400 ms left, the new timer
                // counts down from 23 400.
                long startTime = timeRemaining;
                // The old timer is cancelled before the field is replaced, so its callbacks stop.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Whole seconds by integer division, e.g. 23 400 ms shows "23".
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is duration * 10 = 400, so 40 000 ms gives 100, 20 000
                            // gives 50 and anything under 400 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips when paused or canceled so leaving the screen does not also
                        // trigger the move to the next pause.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is created at the end of onCreate, before any click can be handled.
                if (sharedPref.getBoolean("voz", true)) {
                    String destText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(destText);
                }
            }
        });

        // Botón de parada del cronometro
        ImageView imageViewpausa = findViewById(R.id.pausa);
        imageViewpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; the isPaused flag makes it cancel on its next
                // tick, within one 100 ms interval.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sndText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sndText);
                }
                isPaused = true;
            }
        });

        // Botón de atrás
        ImageView imageViewleft = findViewById(R.id.left);
        imageViewleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer still running stops and does not
                // navigate again while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String destText = getResources().getString(R.string.pausa);
                    String nombText = ejercicioName;
                    ttsManager.initQueue(destText + nombText);
                }

                // Opened with no transition animation, and this screen is finished so it does not
                // stay in the back stack.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón de adelante
        ImageView imageViewright = findViewById(R.id.right);
        imageViewright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the back button, but it announces the next exercise and opens
                // Pause_3, the same target as a finished countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String destText = getResources().getString(R.string.pausa);
                    String nombText = ejercicioNext;
                    ttsManager.initQueue(destText + nombText);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón de cerrar
        ImageView imageViewbuttonClose = findViewById(R.id.buttonClose);
        imageViewbuttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; choosing to continue only dismisses it, so the
                // user must press play to resume.
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Botón de compartir
        ImageView imageViewbuttonShare = findViewById(R.id.buttonShare);
        imageViewbuttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the screen stays
                // paused afterwards.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Cronometro
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees reverses the visual direction in which it empties as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are registered; click handlers only run after onCreate
        // returns, when the manager exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40 000 ms.
        long startTime = duration * 1000;
        // Same callbacks as the play button's timer; a change to one should be made to both.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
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
        };
        countDownTimer.start();
    }

    // Inicia el GIF cuando se inicia la actividad
    @Override
    protected void onStart() {
        super.onStart();
        // Restarting the GIF does not clear isPaused, so a stopped countdown stays stopped until
        // play is pressed.
        gifImageView.startAnimation();
    }

    // Para el GIF cuando la actividad deja de estar en primer plano
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Detecta cuando hago click en el botón de atrás del sistema
    @Override
    public void onBackPressed() {
        // The system back key does not leave directly; it shows the exit dialog and pauses like
        // the close button.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Cuando llega el cronometro a 0
    private void onCountdownFinish() {
        // Empties the bar whatever value the last tick left.
        progressBar.setProgress(0);
        // Whistle plays when "pito" is true or unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String destText = getResources().getString(R.string.pausa);
            String nombText = ejercicioNext;
            ttsManager.initQueue(destText + nombText);
        }
        // Same target as the forward button, opened without animation before finishing.
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Cuadro de diálogo de cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button button = dialog.findViewById(R.id.buttonSalir);
            Button button2 = dialog.findViewById(R.id.buttonContinuar);

            // Botón de cerrar lado superior derecha
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the timer remains stopped.
                    dialog.dismiss();
                }
            });

            // Botón de salir
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the stopped timer from navigating; finishAffinity closes
                    // this activity and those below it in the task, then Clase6Nivel2Entreno9 is
                    // started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });

            // Botón de continuar con el ejercicio
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the timer; play must be pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //Configuración del anuncio del banner inferio
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing ads change nothing on this screen.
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
        // Null check because the banner is looked up only in onCreate.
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
        // Cancelling here stops ticks from updating views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
