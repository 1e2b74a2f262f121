/*
 * Runs one timed exercise step of a guided workout: it shows the exercise title and an animated
 * GIF loaded from assets, counts down 40 seconds with a progress bar and a seconds label, then
 * moves on to a pause screen. A CountDownTimer ticking every 100 ms drives the display. Click
 * handlers never stop it directly; they set the shared isPaused and isCanceled flags, and the next
 * tick reads those flags and cancels itself, while timeRemaining keeps the last remaining time it
 * saw. The continue button builds a fresh timer from timeRemaining. The arrows and the natural
 * finish leave for Pause_6 or Pause_7 and finish this activity, and the close button and the back
 * key open a dialog that can abandon the routine. Spoken cues and the whistle are gated by the voz
 * and pito preferences, both of which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    // Counter
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; it scales both the total milliseconds and the progress
     * divisor, so changing it keeps the progress range consistent.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    // TTS
    private TTSManager ttsManager = null;

    // preferencias
    private SharedPreferences sharedPref;

    // pause
    private boolean isPaused = false;
    /**
     * Only one timer is kept referenced at a time; the continue handler cancels the old one before
     * replacing it, and onDestroy cancels whatever is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen so a timer still ticking cannot update views or trigger
     * onCountdownFinish after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is only written by a tick that is neither paused nor canceled, so it lags
     * the real remaining time by at most one 100 ms tick.
     */
    private long timeRemaining = 0;

    // Datos Clases main
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Adview
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when building the banner ad request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // botón info
        ImageView bInfo = findViewById(R.id.buttonInfoClases);
        // Pausing here only raises the flag; the running timer cancels itself on its next tick,
        // and the user resumes with the continue button.
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialog = new DialogInfoClases6Nivel3Entreno11(MainActivity6.this);
            }
        });


        // Exercise data for this step: the title and description come from string resources, the
        // GIF is an asset file name, and the video value is forwarded untouched to the detail
        // screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        // Name of the exercise that follows, announced by the next arrow and by onCountdownFinish
        // before opening Pause_7.
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory, because GifImageView takes raw bytes rather than
            // a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // declaro las variables y le paso los datos
        final String finalTitulo = ejercicioName;
        // Effectively final copies captured by the anonymous listener below, fixed to the values
        // assigned in onCreate.
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView imageView2 = findViewById(R.id.ejer6);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        // clic en los detalles del ejercicio
        LinearLayout linearLayoutExe = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way as the info button, so time
        // does not run while the user reads.
        linearLayoutExe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Crear el Intent
                Intent intent =
                        new Intent(MainActivity6.this, DetailActivityClases.class);

                // Crear Bundle y datos
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);

                // Iniciar la actividad
                startActivity(intent);
            }
        });

        // voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duracion del circulo
        duration = Integer.parseInt("40");

        // banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner dereferences it
        // without a null check.
        setUpBottomBanner();


        // Botón 1 Empezar
        ImageView imageViewButton = findViewById(R.id.continuar);
        // Resume handler: it does nothing unless the step is paused, so repeated taps while
        // running cannot stack timers.
        imageViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming starts from the last recorded remaining time rather than the full
                // duration. For example, a pause at 23400 ms restarts a timer of 23400 ms.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish logic duplicates the initial timer in onCreate; both must
                // stay in step if the display or finish handling changes.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50, scaling remaining time to 0–100 regardless of duration.
                            // The label uses integer division, so 19950 ms shows 19.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is assigned later in onCreate, but this listener only runs after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String speechx = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechx);
                }
            }
        });

        // Boton 2 Pause
        ImageView imageViewButton2 = findViewById(R.id.pausa);
        // Speech is queued before the flag is set; the timer stops on its next tick, leaving
        // timeRemaining at the last value shown.
        imageViewButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speechx = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechx);
                }
                isPaused = true;
            }
        });


        // boton 3 prev - atras
        ImageView imageViewButton3 = findViewById(R.id.left);
        // The previous arrow marks the step both paused and canceled so the old timer neither
        // redraws nor fires onCountdownFinish, then it announces the current exercise name and
        // opens Pause_6.
        imageViewButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechx = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(speechx + ejercicio);
                }

                // Crear un intent para iniciar la actividad nueva
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);

                // Terminar la actividad actual
                overridePendingTransition(0, 0);
                // overridePendingTransition(0, 0) suppresses the switch animation, and finish
                // removes this step so back navigation does not return to a dead countdown.
                finish();

            }
        });

        // boton 4 next - adelante
        ImageView imageViewButton4 = findViewById(R.id.right);
        // The next arrow skips the rest of the countdown and takes the same route as a natural
        // finish, without the whistle.
        imageViewButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechx = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(speechx + ejercicio);
                }

                // Crear un intent para iniciar la actividad nueva
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);

                // Terminar la actividad actual
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // botón cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog is shown from its constructor, so the returned object is not used further.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // botón compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the side its fill is drawn from, so the decreasing
        // progress value visibly drains in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Tts call
        ttsManager = new TTSManager();
        // The TTS manager is created before any speech is requested by the handlers or
        // onCountdownFinish.
        ttsManager.init(this);

        // milliseconds for CountdownTimer, 1000 = 1 second
        long durationMillis = duration * 1000;

        // Initial run of the full 40000 ms (duration × 1000) countdown at 100 ms ticks, started as
        // soon as the screen is created.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // The flags are checked on each tick, so cancellation happens lazily up to 100 ms
                // after a handler sets them.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Guards against a timer that reaches its end after a pause or navigation and would
            // otherwise open Pause_7 a second time.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted whenever the activity becomes visible again, for example when
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * super is not called, so back never finishes the activity directly; it opens the
     * close-routine dialog and pauses the countdown instead.
     */
    @Override
    public void onBackPressed() {
        // Si se presiona el botón de regresar, llamar a dialogCerrarRutina
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a cancelable, untitled dialog with a transparent window background. Its
     * close and continue buttons only dismiss it and leave the step paused, while its exit button
     * abandons the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context); // Crear un nuevo objeto Dialog pasando el contexto actual
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Quitar la barra de título predeterminada
            dialog.setCancelable(true); // Establecer que el cuadro de diálogo se pueda cancelar
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Establecer el fondo del cuadro de diálogo como transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Cerrar el cuadro de diálogo actual
                }
            });

            // Exit cancels the countdown first, so a tick arriving during teardown does nothing.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;

                    // Cerrar todas las actividades y limpiar la pila de retroceso
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the same task, and
                    // only then is the routine's entry screen started from the application
                    // context.
                    finishAffinity();

                    // Iniciar la nueva actividad
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(intent);
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Cerrar el cuadro de diálogo actual
                }
            });

            dialog.show(); // Mostrar el cuadro de diálogo
        }
    }

    /**
     * Natural end of the countdown: it resets progress, optionally plays the whistle and announces
     * the next exercise, then replaces this step with Pause_7.
     */
    private void onCountdownFinish() {
        // Realiza las acciones necesarias cuando el contador llegue a cero
        progressBar.setProgress(0);

        // The whistle and voice cues are independent preferences, so either, both or neither may
        // play.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // voz
        if (sharedPref.getBoolean("voz", true)) {
            // The string resource and the exercise name are joined with no separator, so any
            // spacing must come from the resource text.
            String speechx = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(speechx + ejercicio);
        }

        // Crear un intent para iniciar la actividad nueva
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        // Leaves for Pause_7 without an animation and finishes this step, matching the next arrow
        // handler.
        startActivity(intent);

        // Terminar la actividad actual
        overridePendingTransition(0, 0);
        finish();

    }

    //****************** BANNER *****************************************
    private void setUpBottomBanner() {
        // The request is built once and tagged with DEVICE_ID as a test device. The listener
        // callbacks are empty, so load and close events have no effect.
        final com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    //método onResume
    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls from failing if the banner was never
        // assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //método onPause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //método onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that would otherwise keep ticking and updating views after
        // the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
