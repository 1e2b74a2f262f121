/*
 * Runs one timed exercise screen. It shows the exercise's name, animated GIF and icon, then counts
 * down from 35 seconds with a progress bar and a seconds label. Pausing only sets flags: the
 * running timer cancels itself on its next tick, and the play button starts a fresh timer from the
 * last remaining time a tick saved. When the count ends, or the right arrow is pressed, the screen
 * optionally speaks and hands over to the next pause screen, then finishes; the left arrow goes to
 * the other pause screen instead. Voice and whistle follow shared preferences, and banner and
 * interstitial ads load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause.Pause_12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/*
 * Actividad que muestra el ejercicio z33
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Filled in onCreate. The name is spoken when leaving through the left arrow, and the GIF
     * value is the asset file opened to feed the animation.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after the pause word when the count ends or the right
     * arrow is pressed.
     */
    String ejercicioNext;

    private GifImageView gifImageView;
    private AdView mBottomBanner;       //banner de AdMob
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;   //ajustes
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress calculation in both timers, so
     * changing it keeps the bar running from 100 down to 0.
     */
    private int duration;           //duracion
    private TextView textView;

    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";

    /**
     * Set by every action that halts the exercise: help, detail, pause, close, share, back and
     * both arrows. A running timer checks it on each tick and cancels itself, and the play button
     * acts only while it is true.
     */
    private boolean isPaused = false;       //boleano pausa
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through the arrows or the exit dialog. Like isPaused it stops the timer,
     * and it also keeps onFinish from opening the pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Play uses it as the new timer's
     * length, so pausing at about 12.3 s resumes from about 12.3 s. It starts at 0.
     */
    private long timeRemaining = 0;     //tiempo restante

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ajustar orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //cuadro de ayuda
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The animation stops and the pause flag is raised as the help dialog is created, so the
        // countdown halts at its next tick while help is open.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 dialogoBar = new DialogInfoClases4Nivel1Entreno1(MainActivity11.this);
            }
        });

        //nombre del ejercicio
        ejercicioName = getResources().getString(R.string.z33);

        //descripcion del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z33);

        //gif
        ejercicioGif = "z33.gif";

        //url video
        ejercicioVideo = "R4repvKqAmw";

        //nombre del ejercicio siguiente
        ejercicioNext = getResources().getString(R.string.z55);

        //imagen de la clase
        final ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_04);

        //nombre del ejercicio
        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        //imagen del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and no animation is shown; the
        // countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //no hay archivo o no se puede ejecutar
        }

        //icono del ejercicio
        ImageView iconoejercicio = (ImageView) findViewById(R.id.ejer11);
        iconoejercicio.setImageResource(R.drawable.ic_tool_8);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //al hacer click en info ejercicio
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends name, description, GIF asset name and video id under the keys "titulo",
                // "desc", "gif" and "video"; the detail screen has to read the same keys.
                Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        //preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //introducir la duracion del ejercicio
        duration = Integer.parseInt("35");

        //banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //play
        ImageView buttonOK = (ImageView) findViewById(R.id.continuar);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the count is running, play does nothing, so a second live timer is never
                // stacked on top of the first.
                if (!isPaused) return;
                //reanudar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The resume length is whatever the last unpaused tick stored.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each press of play starts a new timer from the last saved timeRemaining. The old
                // timer is cancelled just above.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    //cuenta
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full length. With duration 35 the
                            // divisor is 350, so 35000 ms left gives 100, 17500 gives 50, and
                            // anything under 350 gives 0.
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);

                            // Saved only on unpaused ticks. After a pause the value comes from the
                            // last tick before it, at most about 100 ms old.
                            timeRemaining = millisUntilFinished;
                        } else {
                            //cancelar programa al pausar o cancelar
                            this.cancel();
                        }
                    }

                    //al terminar la cuenta
                    public void onFinish() {
                        // A timer that finishes after a pause or cancel must not move on to the
                        // pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //iniciar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //pausa
        final ImageView button_pausa = (ImageView) findViewById(R.id.pausa);
        // Pause stops the animation and speaks. The timer is not cancelled here; it cancels itself
        // on its next tick because isPaused is true.
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar
                gifImageView.stopAnimation();

                //iniciar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                //llama la variable de pausa
                isPaused = true;
            }
        });

        //ejercicio izquierdo
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //deterner el tiempo y variable pausa
                isPaused = true;
                // With both flags raised, the current timer's onTick cancels it and onFinish does
                // nothing.
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Speaks the pause word followed by the current exercise's name.
                    ttsManager.initQueue(voice + name);
                }

                // Opens the earlier pause screen with no transition animation, and finishes this
                // one so back does not return here.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ejercicio derecho
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //deterner el tiempo y variable pausa
                isPaused = true;
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(voice + name);
                }

                // The same hand-off as onCountdownFinish: the next pause screen, no animation, and
                // this screen finished.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cuadro de volver
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //llamada al cuadro de dialogo de cerrar rutina
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);

                //pausar
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausar
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers a plain-text link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //progressbar y tiempo
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // Created before any click can arrive, since the play, pause, arrow and finish paths all
        // queue speech through it.
        ttsManager.init(this);

        //al iniciar
        long millisInFuture = duration * 1000;
        // Mirrors the timer built by the play button; both guard onTick and onFinish with the same
        // two flags.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            //cuenta
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);

                    timeRemaining = millisUntilFinished;
                } else {
                    //cancelar programa al pausar o cancelar
                    this.cancel();
                }
            }

            //al terminar la cuenta
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

        //anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Loads a new ad after each one closes, so another is ready the next time the user leaves
        // through the exit dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; the ad is shown only from the exit button of the close-routine dialog.
        requestNewInterstitial();
    }

    //reanudar animación al volver a la activity
    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation whenever the screen becomes visible again, whatever the pause
        // flag says.
        gifImageView.startAnimation();
    }

    //detener animación si la activity se detiene
    @Override
    protected void onStop() {
        super.onStop();

        // Stops the animation while the screen is not visible.
        gifImageView.stopAnimation();
    }

    //cuadro de cerrar rutina
    @Override
    public void onBackPressed(){
        //llamada al cuadro de dialogo de cerrar rutina
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);

        //pausar
        gifImageView.stopAnimation();
        // Back opens the exit dialog instead of leaving, and pauses the count.
        isPaused = true;
    }

    /**
     * Called only from an onFinish that saw neither flag set. It zeroes the bar, plays the whistle
     * if "pito" is on (default true), speaks the pause word plus the next exercise's name, and
     * opens Pause_12.
     */
    private void onCountdownFinish() {
        //poner barra de progreso a 0%
        progressBar.setProgress(0);

        //inicio pitido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        //inicio de voz
        if (sharedPref.getBoolean("voz", true)) {
            String voice = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(voice + name);
        }

        //iniciar pausa
        Intent pauseIntent = new Intent(this, Pause_12.class);
        startActivity(pauseIntent);
        overridePendingTransition(0, 0);
        // Finishing here lets the pause screen replace this one in the back stack.
        finish();
    }

    //Cuadro de salir del entrenamiento
    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor: it builds an untitled dialog with a transparent
         * background, wires three buttons and shows it. Close and continue only dismiss it and
         * leave isPaused true, so the count stays stopped until play is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //al clickear buttonCerrar cerrará el cuadro de dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //al clickear buttonSalir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //cerrar todas las actividades, abrir el intent y mostrar anuncio
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity. The plan screen is then started, the interstitial is
                    // shown, and the cancel flag stops any pending timer callback from opening a
                    // pause screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                    mInterstitialAd.show();

                    //cancelar contador
                    isCanceled = true;
                }
            });

            //al clickear buttonContinuar cerrará el cuadro de dialogo
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads the bottom banner. Both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        // Forwards the activity's pause to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current so no tick touches the views after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //cargar anuncio intersticial
    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner. It is called once in onCreate and again
        // after every interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
