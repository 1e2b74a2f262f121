/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF read
 * from assets, counts down 35 seconds with a text counter and a progress bar, and then moves on to
 * the next rest screen. Two flags, isPaused and isCanceled, are shared by every button handler and
 * by the countdown callbacks. Handlers only set the flags, and the running timer cancels itself on
 * its next tick, so a pause takes effect within about 100 ms. Resuming builds a fresh timer from
 * the remaining time that the last tick saved. Leaving through the previous or next arrows, or
 * letting the countdown end, speaks an announcement when the voice preference is on and finishes
 * this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.Clase5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.DialogInfoClases5Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate. The name, description, GIF file name and video id are also
     * passed to the detail screen, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    // id de prueba
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Banner whose lifecycle is forwarded from onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;

    ////////////// GIF IMAGE VIEW
    private GifImageView gifImageView;

    ////////////// TIMER
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sets the first timer's length (multiplied by 1000 ms) and is
     * also the divisor in the progress calculation.
     */
    private int duration;
    /**
     * Set by every handler that pauses. The next tick of a running timer sees it and cancels that
     * timer. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Only the latest timer is kept. The continue button cancels it before replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so that no tick or onFinish of a timer still running can
     * trigger the move to the next rest screen.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last running tick. A resumed timer starts from this value. It
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;

    ////////////// PREFS
    private SharedPreferences sharedPref;

    //////////////// TEXT TO SPEECH
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ////////////////////////  DIALOG PROCEDIMIENTO
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, which halts the countdown at its next tick. The dialog
        // object is only constructed here and is not kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();  // Detiene la animación del GIF
                isPaused = true;  // Pausa el temporizador
                DialogInfoClases5Nivel1Entreno6 dialogInfoClases5Nivel1Entreno6 = new DialogInfoClases5Nivel1Entreno6(MainActivity6.this);
            }
        });

        ///////////////  PASAR STRING
        String ejercicioK = "z11";

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Builds the asset file name from the exercise key, e.g. "z11" becomes "z11.gif", which
        // the GIF block below opens.
        ejercicioGif = ejercicioK + ".gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ejercicioNext = getResources().getString(R.string.z15);

        //////////////// TITULO
        final ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        ////////////////// GIF IMAGE VIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into a byte array, because the view takes bytes. If the asset can't
        // be read, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin GIF si el recurso no se puede leer
        }

        //////////////// ACTIVIDAD INFO VIDEO
        final String titulo = ejercicioName;
        // Final copies so that the anonymous listener below can capture them.
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the exercise and opens the detail screen with the four extras. When the user
        // comes back, the countdown stays stopped until the continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();  // Detiene la animación del GIF
                isPaused = true;  // Pausa el temporizador

                Intent i = new Intent(MainActivity6.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", descripcion);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //////////////// CARGAR PREFS SONIDO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //////////////////////////  TIEMPO EJERCICIO
        String number = "35";
        // Gives a duration of 35 seconds.
        duration = Integer.parseInt(number);

        /////////////////////////// ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Starts loading the banner ad.
        setUpBottomBanner();

        //////////////////////////////// BOTON CONTINUAR RUTINA
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes a paused exercise by replacing the stopped timer with a new one that counts down
        // from the saved remaining time.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the countdown is running, so a second timer is never started
                // beside the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;  // Reanuda el temporizador
                isCanceled = false;
                // Reanuda la cuenta regresiva desde el tiempo restante
                long timeRemaining = MainActivity6.this.timeRemaining;

                // Cancels the old timer so that its callbacks can't run alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts from the saved time, ticking every 100 ms. For example, if the user
                // paused with 20300 ms left, the new timer counts 20300 ms down to 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a value from 100 down to 0. With
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            MainActivity6.this.timeRemaining = millisUntilFinished; // guarda el tiempo restante aquí
                        } else {
                            // A pause or cancel set by any handler stops the timer here, at its
                            // next tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a paused or left screen from jumping to the next rest screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                ///////////// SONIDO VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces resuming when the "voz" preference is on, which is its default.
                    String computerSpeach = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(computerSpeach);
                }

            }
        });

        ////////////////// BOTON PAUSAR EJERCICIO
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        // Stops the GIF, speaks the pause announcement if voice is on, and sets isPaused, so the
        // timer cancels itself on its next tick.
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();  // Detiene la animación del GIF

                ///////////// SONIDO VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String computerSpeach = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(computerSpeach);
                }

                isPaused = true;  // Pausa el temporizador
            }
        });

        //////////////// ejercicio anterior
        ImageView atras = (ImageView) findViewById(R.id.left);
        // Goes back to the Pause_6 rest screen. It sets both flags first, so that no pending tick
        // or finish of this screen's timer can also start Pause_7.
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;  // Pausa el temporizador
                isCanceled = true;

                ///////////// SONIDO VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String computerSpeach = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise's name.
                    ttsManager.initQueue(computerSpeach + name);
                }

                //////////////// Link pause activity
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                // Starts the previous rest screen with no transition animation, then finishes this
                // one so it isn't left in the back stack.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //////////////// siguiente ejercicio
        ImageView adelante = (ImageView) findViewById(R.id.right);
        // Skips ahead to the Pause_7 rest screen. It sets the same flags as the previous-arrow
        // handler and announces the next exercise's name instead of the current one.
        adelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;  // Pausa el temporizador
                isCanceled = true;

                ///////////// SONIDO VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String computerSpeach = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(computerSpeach + name);
                }

                //////////////// Link pause activity
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //////////////////////////// BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Opens the close-routine dialog and pauses. Dismissing that dialog does not resume the
        // countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();  // Detiene la animación del GIF
                isPaused = true;  // Pausa el temporizador
            }
        });

        ////////////////////////// BOTON SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  // Detiene la animación del GIF
                isPaused = true;  // Pausa el temporizador
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ////////////////////////////// CONTADOR VIDEO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ////////////////////////// INICIAR VOZ CONTADOR
        ttsManager = new TTSManager();
        // The speech manager is created before the countdown starts, and any button tap that uses
        // it can only arrive after onCreate returns.
        ttsManager.init(MainActivity6.this);

        ////////////////////////// CONTADOR VIDEO
        long timeRemaining = duration * 1000;
        // The first timer uses the same tick and finish logic as the timer that the continue
        // button builds.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity6.this.timeRemaining = millisUntilFinished; // guarda el tiempo restante aquí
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

        // The countdown starts as soon as the screen is created. No tap is needed.
        countDownTimer.start();
    }

    ////////////////////////////// START GIF IMAGE VIEW
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, whatever the pause flag
        // says.
        gifImageView.startAnimation();
    }

    ////////////////////////////// STOP GIF IMAGE VIEW
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    ////////////////////// BOTON LEFT/ATRAS DIALOG CERRAR
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the close-routine dialog and pauses the
        // exercise.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();  // Detiene la animación del GIF
        isPaused = true;  // Pausa el temporizador
    }

    //////////////////////// DIALOG CERRAR
    private class DialogCerrarRutina {

        /**
         * Constructing this object builds and shows the dialog. The close icon and the continue
         * button only dismiss it, and because it is cancelable, a back press outside the buttons
         * dismisses it too.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonAbandonar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonAbandonar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps timer callbacks from navigating anywhere. finishAffinity
                    // closes this task's activities, and then the plan screen Clase5Nivel1Entreno6
                    // is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();  // Cierra todas las actividades
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno6.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //////////////////////// CONTADOR FINALIZA
    private void onCountdownFinish() {
        // Empties the bar, because the last tick usually lands just above zero.
        progressBar.setProgress(0);

        ///////////// TIMBRE
        if (sharedPref.getBoolean("pito", true)) {
            // Plays the whistle when the "pito" preference is on, which is its default.
            SoundPool.playWhistle(getApplicationContext());
        }

        ///////////// SONIDO VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String computerSpeach = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            // Announces the next exercise before switching screens.
            ttsManager.initQueue(computerSpeach + name);
        }

        //////////////// IR A SIGUIENTE EJERCICIO
        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        // Moves to the next rest screen with no transition and finishes this one. This is the same
        // navigation as the next arrow.
        startActivity(intent);
        overridePendingTransition(0, 0); // Apagar la transición de la actividad
        finish();
    }

    ////////////////////    Cargando anuncios y otras funciones
    private void setUpBottomBanner() {
        // Builds the banner request with the test device id registered.
        AdRequest banner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(banner);
        // The listener callbacks are empty, so loading and closing the ad change nothing on this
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
        // The null check covers a lifecycle call that arrives before the banner is looked up.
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
        // Cancels the timer so that no tick touches the views or starts a screen after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
