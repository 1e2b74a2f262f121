/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from assets, and a 50-second countdown drawn as a number and a progress bar. The flags
 * isPaused and isCanceled are shared by every button handler and by the countdown callbacks: a
 * handler sets a flag, and the running timer cancels itself on its next tick. timeRemaining keeps
 * the last ticked value so the continue button can start a fresh timer from there. When the
 * countdown ends or the next button is pressed, the screen may whistle and speak, then opens
 * Pause_13 and finishes; the previous button opens Pause_12 instead.
 */
package com.veldanex.workoutsuspension.Clases.Clases18.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases18.Clase18Activity;
import com.veldanex.workoutsuspension.Clases.Clases18.DialogInfoClases18NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Clases18.pause.Pause_13;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set to true by the pause, info, equipment, share, close, back and navigation handlers. While
     * it is true the countdown cancels itself at its next tick, and the continue button acts only
     * when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned because the screen is being left. Like isPaused, it makes
     * the timer cancel itself and keeps onFinish from starting the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and is the length
     * given to the timer the continue button creates.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds; it is also the base of the progress divisor, so changing it
     * rescales the bar.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * The "voz" key gates every TTS call and "pito" gates the whistle; getBoolean's default of
     * true applies when a key has never been stored.
     */
    private SharedPreferences sharedPref;
    // Publicidad
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The title, the info screen, the GIF loader and the spoken cue for the next exercise all
        // read the strings and asset names fixed here.
        ejercicioName = getResources().getString(R.string.z03);
        ejercicioDesc = getResources().getString(R.string.Desc_z03);
        ejercicioGif = "z03.gif";
        ejercicioVideo = "x08sjIS7Q-Y";
        ejercicioNext = getResources().getString(R.string.z08);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_18);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView ilustracion = (ImageView) findViewById(R.id.ejer12);
        ilustracion.setImageResource(R.drawable.ic_tool_8);

        // Instanciar el GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Must run after gifImageView is looked up and ejercicioGif is set, since it reads both.
        GifImageIO();

        // Copied into locals so the click listener below sends the values these fields hold at
        // this point.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        // Pasar nombre, desc y gif del ejercicio a la parte informativa
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Frenar los bucles
                gifImageView.stopAnimation();
                // Setting the flag makes the running timer cancel itself on its next tick, so time
                // does not count down while the detail screen is shown; the user resumes with the
                // continue button.
                isPaused = true;
                // Para enviar strings a la otra view
                Intent myIntent = new Intent(MainActivity12.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                MainActivity12.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración fija del ejercicio en segundos
        String ejercicioDuration = "50";
        // Parses the fixed text "50" to the int 50.
        duration = Integer.parseInt(ejercicioDuration);
        // Info equipamiento
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frenar los bucles
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases18NoEquip dialogInfoClases18NoEquip = new DialogInfoClases18NoEquip(MainActivity12.this);
            }
        });
        // Metodo AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //  ------------------------------------------ Button continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continuar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue the countdown timer with the remaining time
                final long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer cancels itself at its first tick after the pause;
                    // cancelling it here also covers the case where that tick has not run yet.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the text with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Save the remaining time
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
                }.start();
                //----------------------------------------------------//
                if (sharedPref.getBoolean("voz", true)) {
                    // TTSManager
                    String msg = getResources().getString(R.string.sn_weiter);
                    // Announces the resume when the "voz" preference allows it.
                    ttsManager.initQueue(msg);
                }
            }
        });

        //  ------------------------------------------- Button for the pause work out
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // TTSManager
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                // The flag stops the timer rather than a direct cancel. The timer's next tick sees
                // isPaused and cancels, leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        //  ----------------------------------------- Button retornar ejercicio anterior
        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //    Pause_12
                isPaused = true;
                // With both flags set, neither a late tick nor onFinish can update the views or
                // start Pause_13 while this screen is closing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // TTSManager
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause word followed by this exercise's own name, whereas the next
                    // button speaks the next exercise's name.
                    ttsManager.initQueue(msg + name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition; finish then
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  --------------------------------------- Button avanzar al siguiente ejercicio
        ImageView buttonNextWorkOut = findViewById(R.id.right);
        buttonNextWorkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //    Pause_13
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // TTSManager
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(msg + name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ------------------------------------------ Boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog lets the user leave for Clase18Activity or stay. Staying leaves
                // isPaused true, so the countdown waits for the continue button.
                new DialogCerrarRutina(MainActivity12.this);
                // Frenar los bucles
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // ------------------------------------------ Boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frenar
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link to the app's store page through the system chooser.
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });
        //-----------------------------------------------------------------------------------------------------------

        // Set the progress bar to start empty and decrease as the timer counts down
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, the bar is drawn mirrored, so the falling progress value empties it
        // from the other end.
        progressBar.setRotation(180);
        // Set up the text view to display the timer countdown
        textView = findViewById(R.id.timer);

        // Initialize TTS manager
        ttsManager = new TTSManager();
        // Created after the listeners are set but still inside onCreate, so the handlers that call
        // initQueue find it initialized.
        ttsManager.init(this);

        // With a duration of 50 this gives 50,000 ms, and the timer ticks every 100 ms.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is how a pause takes effect; timeRemaining
                    // keeps the value from the previous unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that was paused or abandoned must not advance the workout when it ends.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    // Empezar la animación del guía
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, after onStop stopped it.
        gifImageView.startAnimation();
    }

    @Override
    // Parar la animación del guía
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    // Boton atras - Dialogo notificacion de cerrar rutina
    public void onBackPressed() {
        // Acts like the close button: it shows the exit dialog and pauses instead of leaving at
        // once.
        new DialogCerrarRutina(this);
        // Frenar los bucles
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by the end of either countdown. It empties the bar, then plays the whistle and speaks
     * the pause word plus the next exercise's name as the preferences allow. Finally it replaces
     * this screen with Pause_13 the same way the next button does.
     */
    private void onCountdownFinish() {
        // Handle what happens when the timer reaches zero
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // TTSManager
            String msg = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(msg + name);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //----------------------------------------------------------------------------------------------------
    // Configurar y cargar el banner inferior
    private void setUpBottomBanner() {
        // The builder marks DEVICE_ID as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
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
        // The null checks keep these lifecycle callbacks from failing if the banner view was not
        // found in the layout.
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
        // Stops the timer from ticking against the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Cargar el GIF del ejercicio desde assets
    private void GifImageIO() {
        try {
            // Reads the whole asset named by ejercicioGif into memory and hands the bytes to the
            // view. If opening or reading throws IOException, the view is left without a GIF and
            // nothing is reported.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
    }

    // Dialogo notificacion de cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Each constructor call builds and shows a new dialog. Nothing keeps a reference to the
         * object; the listeners below hold the dialog itself.
         */
        private DialogCerrarRutina(Context context) {

            //animacion
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Si toca X cerrar dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Si toca salir de rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Starting Clase18Activity after finish still works, because finish only
                    // schedules this activity's removal.
                    Intent intent = new Intent(getApplicationContext(), Clase18Activity.class);
                    startActivity(intent);
                }
            });

            // Seguir en rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the workout paused; the continue button on the screen
                    // resumes it.
                    dialog.dismiss();
                }
            });

            //animacion
            dialog.show();
        }
    }
}
