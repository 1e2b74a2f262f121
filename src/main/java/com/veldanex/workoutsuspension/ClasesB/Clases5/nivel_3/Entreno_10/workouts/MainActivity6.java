/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and an animated
 * GIF loaded from the app assets, counts down a fixed number of seconds on a text view and a
 * rotated progress bar, then plays a whistle, speaks the next exercise and opens the next pause
 * screen. The flags isPaused and isCanceled are shared by the button handlers and by both
 * countdown timers, which check them on every tick, so pausing works by setting a flag while
 * Continue builds a fresh timer from timeRemaining. The arrow buttons jump to the previous or next
 * pause screen, close and back open a confirm dialog that can leave the workout, and a banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.Clase5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.DialogInfoClases5Nivel3Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_10.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate; the first four are passed to the detail screen, and
     * ejercicioNext is spoken when moving on.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Exercise length in whole seconds; timers multiply it by 1000 for milliseconds and the
     * progress formula divides by duration * 10 to get a percentage.
     */
    private int duration;
    /** Setup the text-to-speech API */
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that halts the exercise (info, detail, pause, arrows, close, share,
     * back) and cleared only by Continue; running timers read it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (either arrow or Salir in the close dialog) so ticks stop
     * updating views and onFinish does not navigate; Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; Continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView mButtonInfoclase = findViewById(R.id.buttonInfoClases);
        mButtonInfoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and marks the exercise paused before opening the info
                // dialog, so the countdown halts on its next tick while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno10(MainActivity6.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        // Must name a file in the app assets; it is opened below and also sent to the detail
        // screen as the "gif" extra.
        ejercicioGif = "trx_04.gif";
        // Sent unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "YydaGr2-88o";
        ejercicioNext = getResources().getString(R.string.trx_05);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed, the GIF view stays empty and
        // the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Nada
        }
        // Final copies so the anonymous click listener below can put them into the detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView image6 = findViewById(R.id.ejer6);
        image6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the exercise; it stays paused on return until
                // Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length is fixed at 20 seconds; the settings read above are used only for the
        // "voz" and "pito" switches, each on by default.
        duration = Integer.parseInt("20");

        // Inicializar anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        // Boton continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field and holds milliseconds left, e.g. pausing at 12,340
                // ms left restarts a 12,340 ms timer, while the progress formula below still uses
                // the field in seconds.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Comprobar si se ha pausado o cancelado
                        if (isPaused || isCanceled) {
                            // Cancelar temporizador
                            cancel();
                        } else {
                            // Mostrar tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Percent of time left: with duration 20 the divisor is 200, so 20,000
                            // ms gives 100, 10,000 ms gives 50 and 150 ms gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // If either flag is set when the timer ends, nothing happens, so a paused
                        // or abandoned exercise never whistles or moves on.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // ttsManager is only created near the end of onCreate, but clicks arrive after
                    // onCreate returns, so it is set by then.
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }
            }
        });

        // Boton pausa
        ImageView mButtonPause = findViewById(R.id.pausa);
        mButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the animation, announces it and sets the flag; the timer halts
                // itself on its next tick, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Boton izquierda
        ImageView mButtonLeft = findViewById(R.id.left);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer neither updates views nor
                // finishes into Pause_7 after this screen has gone to Pause_6.
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pause + name);
                }
                // Zero transition animations make the switch instant, and finish removes this
                // screen from the back stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });

        // Boton derecha
        ImageView mButtonRight = findViewById(R.id.right);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead like a finished countdown, but without the whistle: announces
                // ejercicioNext and opens Pause_7.
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause + next);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });

        // Cerrar dialogo
        ImageView mButtonClose = findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the exercise is paused behind it
                // and stays paused after Continuar until the screen's Continue button is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mButtonShare = findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise and sends a fixed plain-text link through the system
                // share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        //Poner progress bar en posicion vertical correcta
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Texto a voz
        ttsManager = new TTSManager();
        // Created after all listeners are set but before the first timer starts, so tick and
        // finish handlers can already speak.
        ttsManager.init(this);
        // Iniciar temporizador
        long duration = this.duration * 1000;

        // First timer: 20 s * 1000 = 20,000 ms, ticking every 100 ms, with the same tick and
        // finish logic as the timer built by Continue.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Comprobar si se ha pausado o cancelado
                if (isPaused || isCanceled) {
                    // Cancelar temporizador
                    cancel();
                } else {
                    // Mostrar tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (MainActivity6.this.duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar tiempo restante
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

    /**
     * Animation follows visibility, so coming back to this screen restarts the GIF even while the
     * countdown is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; like the close icon it pauses the exercise and asks for
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish when neither flag is set: resets the bar, whistles if
     * "pito" is on, announces the next exercise and replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        // Resetear progress bar
        progressBar.setProgress(0);

        // Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }

        // Ir a Pause_7
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity6.this.finish();
    }

    // Dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Building an instance builds and shows the dialog at once; callers keep no reference and
         * just use new.
         */
        private DialogCerrarRutina(Context context) {
            // Crear dialogo
            final Dialog dialog = new Dialog(context);

            // Establecer diseño del dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as the close icon and Continuar do,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            mButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Salir leaves the whole workout rather than just this step.
            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the exercise cancelled so the stopped timer can never lead on to
                    // Pause_7.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes every activity in this task before starting Clase5Nivel3Entreno10, so
                    // back will not return to the exercise steps.
                    MainActivity6.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno10.class));
                }
            });

            // Only dismisses; resuming the countdown is left to the Continue button.
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Mostrar dialogo
            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        // Construir petición
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Cargar anuncio
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner is resumed and paused with the activity; the null check covers a layout without
     * the banner view.
     */
    @Override
    public void onResume() {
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
        // Cancels whichever timer is current, the first or one made by Continue, so none keeps
        // counting for a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
