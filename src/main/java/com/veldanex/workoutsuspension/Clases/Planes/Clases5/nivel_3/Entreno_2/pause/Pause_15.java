/*
 * Runs a 40-second countdown screen that presents the upcoming exercise (name, description,
 * animated gif) and then opens MainActivity15. onCreate fills the views and builds a
 * CountDownTimer whose ticks update the digits and the progress bar; on finish it plays a whistle
 * and speaks the exercise name as preferences allow, then moves on. The fields isPaused and
 * isCanceled link buttons and timer. Pause, info, share, close and back set isPaused, so the next
 * tick stops the timer and keeps timeRemaining; continue builds a new timer from that value;
 * previous, next and the exit dialog also set isCanceled so onFinish does nothing. Lifecycle
 * callbacks start and stop the gif and forward resume, pause and destroy to the ad banner.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.Clase5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.DialogInfoClases5Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_2.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Name of the exercise reached by the left button; it is spoken before opening MainActivity9,
     * while ejercicioName is spoken for the forward moves.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Created and initialised in onCreate before the timer starts, because every later initQueue
     * call goes through it.
     */
    private TTSManager ttsManager = null;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Passed to addTestDevice in setUpBottomBanner when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; it also sets the progress divisor, duration * 10, which yields
     * 100 when the full time remains.
     */
    private int duration;

    /**
     * isPaused makes the running timer stop at its next tick and can be undone by continue;
     * isCanceled is only set when leaving the screen and also blocks onFinish.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Last millisecond value seen by an active tick; continue uses it as the new timer length. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is forced here, before the layout is set, so the screen always uses the
        // portrait layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // boton info ejercicios rutinas

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Opening the exercise list stops the gif and pauses the countdown; closing that dialog
        // does not resume it, so the user must press continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno2(Pause_15.this);

            }
        });

        // The displayed exercise is z64, and z32 is the one before it; the description and gif
        // below must match z64 as well.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the gif asset cannot be read, the exception is dropped and the view stays empty while
        // the countdown runs normally.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The ejer10 icon is tinted red with SRC_IN, which replaces its colour while keeping its
        // transparency; ejer11 to ejer15 are hidden further down.
        ImageView ejercicio5 = findViewById(R.id.ejer10);
        ejercicio5.setImageResource(R.drawable.ic_ejercicios);
        ejercicio5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // ir a página informativa del ejercicio

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown, so returning to this screen
                // leaves it stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases receives the title, description, gif asset name and video
                // value under the keys titulo, desc, gif and video.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);

                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        // ocultar iconos

        ImageView ejercicio6 = findViewById(R.id.ejer11);
        ejercicio6.setVisibility(View.GONE);
        ImageView ejercicio7 = findViewById(R.id.ejer12);
        ejercicio7.setVisibility(View.GONE);
        ImageView ejercicio8 = findViewById(R.id.ejer13);
        ejercicio8.setVisibility(View.GONE);
        ImageView ejercicio9 = findViewById(R.id.ejer14);
        ejercicio9.setVisibility(View.GONE);
        ImageView ejercicio10 = findViewById(R.id.ejer15);
        ejercicio10.setVisibility(View.GONE);

        // admob

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that view.
        setUpBottomBanner();

        // Página de descanso

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // sharedPref must be set before the timer can finish, since onFinish and the buttons read
        // the pito and voz flags from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // timer cuenta al reves

                       duration = Integer.parseInt("40"); // duración preparado

        progressBar = findViewById(R.id.progressBar);
                       // The bar is rotated 180 degrees, so as the value drops it empties from the
                       // opposite side to its normal direction.
                       progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager is initialised here, before any listener or the timer can queue text.
        ttsManager.init(this);

        // Ticks come every 100 ms, so the seconds text and the bar update about ten times a
        // second.
        countDownTimer = new CountDownTimer((long) duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Updates happen only while neither flag is set. Otherwise the tick cancels this
                // timer and timeRemaining keeps the value from the last active tick.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, e.g. 39950 ms shows "39" and 950 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, e.g. 40000 ms gives 100, 20000 gives 50
                    // and 399 gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // El temporizador está pausado o cancelado
                    cancel(); // Cancela el temporizador
                }
            }
            public void onFinish() {
                // If the user paused, cancelled or left, the finish does nothing, so no whistle
                // plays and no second screen opens.
                if (isPaused || isCanceled) return;
                // Both pito and voz default to true when unset, so the whistle and speech play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String firstText = ejercicioName;
                    ttsManager.initQueue(firstText);
                }
                progressBar.setProgress(0);

                // ir al ejercicio

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task
                // affinity, so back from MainActivity15 does not return to this countdown.
                finishAffinity();
            }
        };

        // The countdown starts at the end of onCreate, once every view it touches has been found.
        countDownTimer.start();

        // Cerrar rutina

        ImageView close = findViewById(R.id.buttonClose);

        // The exit dialog is shown first, then the countdown is paused; choosing continue in that
        // dialog only dismisses it, so the timer stays stopped.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir intent

        ImageView shared = findViewById(R.id.buttonShare);

        // Sharing pauses the countdown and opens the system chooser with a plain-text link;
        // returning does not resume the timer.
        shared.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                //compartir
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        // Continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming works only from the paused state, so pressing continue while the timer
                // runs changes nothing.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled before the replacement starts, so two timers
                    // never update the same views at once.
                    countDownTimer.cancel();
                }
                // The replacement runs for the stored timeRemaining with the same tick and finish
                // logic. If continue is pressed before any tick has run, that length is 0.
                CountDownTimer timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar resumes where
                            // it stopped, e.g. 12300 ms / 400 = 30.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            // El temporizador está pausado o cancelado
                            cancel(); // Cancela el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)){
                            String ultimoTexto = ejercicioName;
                            ttsManager.initQueue(ultimoTexto);
                        }
                        progressBar.setProgress(0);

                        // ir al ejercicio

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                timer.start();
                // Storing the new timer lets a later continue, and onDestroy, cancel this one
                // rather than the stopped original.
                countDownTimer = timer;

            }
        });

        // pausar temporizador y texto voz
        ImageView pausa2 = findViewById(R.id.pausa);
        // Pausing only stops the gif and sets the flag; the timer itself cancels on its next tick,
        // within about 100 ms.
        pausa2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausar el temporizador
                gifImageView.stopAnimation();
                // Each press of continue creates a new timer; any old one still running is
                // cancelled first.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        // ir al ejercicio previo con boto left
        ImageView previous = findViewById(R.id.left);
        // Both flags are set, so the countdown neither resumes nor finishes. Only this activity is
        // closed with finish(), not finishAffinity().
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Cancelar el temporizador
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String firstText = ejercicio0Name;
                    ttsManager.initQueue(firstText);
                }
                // previo

                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ir al ejercicio siguiente con boto right
        ImageView next = findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity15 at once, speaking the same name
        // that the timer's finish would.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Cancelar el temporizador
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String firstText = ejercicioName;
                    ttsManager.initQueue(firstText);
                }
                // siguiente

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The gif restarts whenever the activity becomes visible, including after returning from the
     * detail or share screens, even if the countdown is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Iniciar la animación del GIF
        gifImageView.startAnimation();
    }

    /**
     * The gif stops while the activity is not visible; the countdown is not affected here.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Pausar la animación del GIF
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it shows the exit dialog and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        // Mostrar el cuadro de diálogo al presionar el botón atrás
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // cerrar rutina

    private class DialogCerrarRutina {

        /**
         * Inner non-static class, so its listeners can set isCanceled and call finish() on the
         * enclosing activity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Setting isCanceled first keeps the stopped timer from navigating; this screen is
            // then closed and Clase5Nivel3Entreno2 is opened.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancelar el temporizador
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno2.class));
                }
            });

            // Continue only closes the dialog; isPaused stays true, so the countdown resumes only
            // through the continue icon.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // banner admob

    private void setUpBottomBanner() {
        // The request is built once per onCreate and marks DEVICE_ID as a test device before the
        // banner loads it.
        AdRequest banner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(banner);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The banner calls are guarded in case the view was not found in the layout, since these
        // callbacks run for every resume and pause.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Cancels whichever timer countDownTimer currently holds, which after a continue is the
        // replacement, and then releases the ad banner.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
