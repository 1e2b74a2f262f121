/*
 * Shows a 10-second "get ready" countdown for the exercise named by the trx_04 string, with that
 * exercise's GIF, and then opens MainActivity6. One CountDownTimer at a time drives the timer text
 * and progress bar and saves timeRemaining on every tick. The isPaused and isCanceled flags are
 * shared by all click handlers; they stop the timer at its next tick and block its onFinish.
 * Continuar restarts the countdown from timeRemaining. Left and right jump to MainActivity5 or
 * MainActivity6. The close button and Back open a confirm dialog that can leave for
 * Clase4Nivel1Entreno3, and the banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Spoken only when the left button returns to MainActivity5. ejercicioName is used as the
     * screen title and is spoken when the countdown ends or the right button is pressed.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Created in onCreate. Every spoken cue goes through initQueue, and only while the "voz"
     * preference is true, which is its default when unset.
     */
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the pause in seconds. It sets the first timer's length and is the progress divisor
     * in every timer, so a resumed timer still reports progress against the full pause.
     */
    private int duration;
    /**
     * Set by the info, detail, share, close, pause and Back handlers, and cleared only by
     * continuar. Pausing never restarts the timer by itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's Salir. Continuar clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds from the last tick that ran unpaused. It stays 0 until the first
     * tick has run.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's AdRequest is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, turning the device does not recreate the activity, which would
        // rerun onCreate and start a fresh 10-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and lets the next tick cancel the countdown. Closing the info
                // dialog does not resume it; the user has to press continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno3(Pause_6.this);

            }
        });

        //PROGRAMACION GIF

        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        // The description is read from the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";


        TextView tituloName = findViewById(R.id.titulo);
        tituloName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The whole asset is read into a byte array for setBytes. If opening or reading fails,
            // the IOException is caught and the rest of the screen is set up without a GIF.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //FIN DE PROGRAMACION GIF

        //PROGRAMACION IMAGEN

        ImageView iconos = findViewById(R.id.ejer6);
        iconos.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        iconos.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //FIN DE PROGRAMACION IMAGEN


        //PROCESO MODAL

        final String titu = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before the detail screen opens. When this activity comes
                // back, onStart restarts the GIF but the timer stays paused until continuar.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // FIN DEL PROCESO

        // GENERADOR BANNER

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //FIN GENERADOR BANNER

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "10";

        // Parses the constant to 10, so the first timer runs for 10 × 1000 = 10000 ms.
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // interval of 100 millisecond
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100, so the progress is a percentage of the full pause. For
                    // example, 7350 ms gives 73 on the bar and 7350 / 1000 = 7 in the text.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // animate the progress on ProgressBar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels from inside the tick. timeRemaining keeps the value from the last
                    // unpaused tick, which is the value continuar resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Still blocks navigation when a pause or cancel arrived after the final tick.
                if (isPaused || isCanceled) return;

                //SONIDO CUANDO ACABA EL CONTADOR
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Announces the exercise and opens it with no transition animation.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the others below it in the task, so Back
                // from MainActivity6 does not return to this pause.
                finishAffinity();

            }
        }.start();

        // botón salir de la actividad

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and then the countdown is paused. Dismissing the
                // dialog with its own buttons leaves it paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // botón compartir actividad

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so the timer does not run out while the chooser is
                // open.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Continuar con la actividad
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while the timer is running, so pressing continuar cannot start a second
                // countdown.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled. After cancel(), no tick updates
                // timeRemaining any more.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // If continuar comes within 100 ms of a pause, the old timer may not yet have
                    // seen isPaused. Without this cancel it would keep running next to the new
                    // one, and both would open MainActivity6.
                    countDownTimer.cancel();
                }
                // Resumes with what was left. For example, pausing at 6400 ms starts a 6400 ms
                // timer.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so that resume continues the bar
                            // at 64 instead of refilling it.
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
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        // pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. Its next onTick, within 100 ms, sees isPaused
                // and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // button izquierdo
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before leaving so that a running countdown stops on its next
                // tick and does not open MainActivity6 after this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // This goes back to the previous exercise, MainActivity5, and announces
                // ejercicio0Name. Only finish() is used here, so earlier screens stay in the task.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // button derecho
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips the rest of the pause, cancels the running countdown and goes
                // straight to MainActivity6, announcing the upcoming exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    // inicio de,la animación
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    // stop de la animación

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    // Cuadro de dialogo para salir de la actividad


    @Override
    public void onBackPressed() {

        // Back never leaves directly. It shows the confirm dialog and pauses the countdown, the
        // same as the close button.
        new Pause_6.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance shows the dialog. No reference is kept, and all of the state it changes
     * belongs to the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it just like buttonCerrar and
            // buttonContinuar. None of the three resumes the countdown.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled stops the countdown on its next tick, so it cannot open
                    // MainActivity6 after the user has chosen to leave for Clase4Nivel1Entreno3.
                    isCanceled = true;

                    dialog.dismiss();
                    // Closes only this screen, and only after isCanceled has stopped the timer,
                    // then opens the routine screen.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // BANNER

    private void setUpBottomBanner() {
        // Crear el DEVICE ID para los dispositivos de prubas
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Imprimir banner de prueba
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the ad's load and close events change nothing on this
        // screen.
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
        // Null-checked, since the banner is only assigned in onCreate.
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
        // Only the timer held in countDownTimer is cancelled. Any earlier timer was already
        // cancelled by continuar or by a paused tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
