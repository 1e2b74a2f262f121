/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and looping GIF, counts
 * down 45 seconds on a text label and a progress bar, and on reaching zero whistles, announces the
 * next exercise and hands over to Pause_3. The flags isPaused and isCanceled coordinate the
 * controls: pause, info, share, close and back set isPaused, which makes the running timer cancel
 * itself on its next tick, while timeRemaining keeps the last ticked value so the continue button
 * can build a fresh timer from there. The left and right arrows jump to Pause_2 or Pause_3 after
 * setting both flags so the timer cannot also navigate.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id, so this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set once in onCreate; both tick handlers divide by duration *
     * 10 to turn milliseconds into a progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private GifImageView gifImageView; // Campo para el GifImageView
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by each control that interrupts the countdown; a tick that sees it true cancels the
     * timer, and onFinish ignores completion while it is true. Only the continuar button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrow buttons, dialog exit) so neither a late tick nor
     * onFinish acts; continuar clears it together with isPaused.
     */
    private boolean isCanceled = false; // Variable booleana para indicar si se canceló el CountDownTimer
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * Current exercise data; ejercicioNext is used only in the voice prompts that name the
     * following exercise.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer2, ejer9, ejer10,ejer11, ejer12, ejer13,ejer14,ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses: the GIF stops and the next tick cancels the
                // timer.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno9 dialogInfoClases  = new DialogInfoClases5Nivel3Entreno9(MainActivity2.this);
            }
        });

        // Datos del ejercicio actual y del siguiente
        ejercicioName = getResources().getString(R.string.trx_15);
        // The description reuses the title's string resource, so the detail screen receives
        // identical titulo and desc extras.
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";
        ejercicioNext = getResources().getString(R.string.trx_02);

        // Local copies of the exercise data, captured by the info-row listener below when it
        // builds the detail intent.
        String titulo=ejercicioName;
        String desc=ejercicioDesc;
        String gif=ejercicioGif;
        String video=ejercicioVideo;


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 45 seconds; the progress formula maps it to 100 at the start, e.g. 45000 ms / (45 * 10)
        // = 100, and 22500 ms gives 50.
        duration = Integer.parseInt("45");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        // Only ejer2 is used on this screen; ejer11 through ejer15 are hidden.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        TextView titulo_ejercicio= findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);
        // Inicializar el GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // IOUtils reads the whole asset stream into a byte array before the view can animate
            // it.
            final byte[] bytes = IOUtils.toByteArray(
                    getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation(); // Iniciar la animación del GIF
        } catch (IOException e) {
            // Si el GIF no se puede leer, se continúa sin animación
        }


        ejer2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout lay = (LinearLayout) findViewById(R.id.info);

        // Tapping the info row pauses the countdown and opens DetailActivityClases with title,
        // description, GIF file name and video id under the keys titulo, desc, gif and video.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent suspension = new Intent(MainActivity2.this, DetailActivityClases.class);
                suspension.putExtra("titulo", titulo);
                suspension.putExtra("desc", desc);
                suspension.putExtra("gif", gif);
                suspension.putExtra("video", video);
                MainActivity2.this.startActivity(suspension);
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        // Agregar onClickListener desde afuera
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless something paused the countdown first, so tapping it
                // while running cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

// Reanudar desde el tiempo restante
                long remaining = timeRemaining;

                // Cancelling the old timer matters when continue follows pause within one tick:
                // the old timer would otherwise see isPaused false again and keep running beside
                // the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
// Crear un nuevo CountDownTimer
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 44999 ms shows as 44.
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante en la variable miembro
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

// Iniciar el nuevo CountDownTimer
                countDownTimer.start();

// Hablar el mensaje de continuar si la opción de voz está habilitada
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicionext_v = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicionext_v);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Agregar onClickListener desde afuera
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and raises isPaused; the timer is cancelled by its
                // own next tick, and timeRemaining keeps the value saved on the previous one.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicionext_v = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicionext_v);
                }
                isPaused = true;

            }
        });

        ImageView clock_atras = findViewById(R.id.left);
        // Agregar onClickListener desde afuera
        clock_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Both flags are set before navigating so the running timer neither ticks nor
                // finishes into Pause_3 after this screen moves to Pause_2.
                isPaused = true;
                isCanceled = true; // Establecer isCanceled a true
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioName_v = ejercicioName;
                    // The prompt joins the pause phrase and the current exercise name with no
                    // separator.
                    ttsManager.initQueue(text + ejercicioName_v);
                }
                Intent suspension = new Intent(MainActivity2.this, Pause_2.class);
                MainActivity2.this.startActivity(suspension);
                // Passing 0, 0 disables the activity transition animation.
                overridePendingTransition(0, 0);
                // Cerrar la actividad actual
                finish();
            }
        });

        ImageView clock_adelante = findViewById(R.id.right);
        // Agregar onClickListener desde afuera
        clock_adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                // Cancelling first keeps the timer from also calling onCountdownFinish and opening
                // Pause_3 a second time.
                isCanceled = true; // Establecer isCanceled a true
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNext_v = ejercicioNext;
                    // Skipping forward speaks the same prompt onCountdownFinish uses, the pause
                    // phrase plus the next exercise, but without the whistle.
                    ttsManager.initQueue(text + ejercicioNext_v);
                }
                Intent suspension = new Intent(MainActivity2.this, Pause_3.class);
                MainActivity2.this.startActivity(suspension);
                overridePendingTransition(0, 0);
                // Cerrar la actividad actual
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog helper builds and shows itself in its constructor; the returned
                // object is not kept.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                // Sharing pauses the countdown and opens the system chooser for a plain-text store
                // link.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite end as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are attached but before onCreate returns,
        // so it exists by the time any click handler or timer callback uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Built with 45000 ms and a 100 ms interval; the text view and progress bar it updates are
        // looked up just above, before it starts.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, a tick leaves the UI alone and cancels the timer, so
                // timeRemaining stays at the last unpaused value.
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

// Guardar el tiempo restante en la variable miembro
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish reached after pausing or leaving is ignored, so only an uninterrupted
                // countdown moves on to Pause_3.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts whenever the screen becomes visible again, for example after returning
        // from the detail screen, while the countdown stays paused until continuar.
        gifImageView.startAnimation(); // Iniciar la animación del GIF

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation(); // Detener la animación del GIF


    }


    /**
     * Back does not leave directly; it shows the close dialog and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {

        // Abrir el DialogCerrarRutina
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }


    /**
     * Called only from a timer's onFinish when neither flag is set: resets the bar, whistles if
     * the pito preference is on (default true), speaks the pause phrase with the next exercise if
     * voz is on, then replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext_v = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext_v);
        }
        Intent suspension = new Intent(MainActivity2.this, Pause_3.class);
        MainActivity2.this.startActivity(suspension);
        overridePendingTransition(0, 0);
        // Cerrar la actividad actual
        finish();
    }

    /**
     * Confirmation dialog for leaving the routine; all its work happens in the constructor, which
     * builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; isPaused stays true, so the
            // countdown stays stopped until the continuar button is used.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true; // Establecer isCanceled a true para cancelar el CountDownTimer
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task before
                    // Clase5Nivel3Entreno9 is started.
                    finishAffinity();
                    Intent suspension = new Intent(getApplicationContext(),
                            Clase5Nivel3Entreno9.class);
                    MainActivity2.this.startActivity(suspension);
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

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // Cancelling the timer here stops its callbacks from reaching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
