/*
 * Runs a timed rest screen within a suspension workout. It shows the upcoming exercise's name and
 * animated gif, and counts down with a text timer and a progress bar. When the countdown ends it
 * may whistle and speak the exercise name, then opens the next workout screen. Every control
 * shares the isPaused and isCanceled flags: the tick callback checks them, cancels its own timer
 * once either is set, and keeps the last remaining time in timeRemaining for the continue button
 * to restart from. The arrow buttons and the exit dialog's leave button set isCanceled so that no
 * later onFinish can navigate.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 7 of this session. It counts down 40 seconds and then opens
 * MainActivity8. Pause, continue, skip back and skip forward act on the same countdown through the
 * isPaused and isCanceled flags.
 */
public class Pause_8 extends AppCompatActivity {

    //Ejercicios
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //deviceID para hacer uso de GMA
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // declaracion de los progressBar, TextView para el countdown y la duracion del nuevo ciclo
    private static final String TAG_DURATION = "40";

    /**
     * Rest length in whole seconds, parsed from TAG_DURATION. Both timers also divide by it when
     * scaling the progress bar, so changing it rescales the bar as well as the countdown.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest (info, detail, share, close, back, pause,
     * arrows) and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Blocks the pending onFinish as well as stopping ticks; set by both arrows and the dialog's
     * leave button and cleared again by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set. It stays 0 until
     * such a tick has run.
     */
    private long timeRemaining = 0;

    //Declaracion del gif
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        //Para abrir el cuadro de dialogo con la info de los ejercicios
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Setting isPaused makes the next tick cancel the timer. Closing the info dialog does not
        // resume it, so the user has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno6(Pause_8.this);

            }
        });

        //Para poner Nombre, gif y video a los ejercicios
        ejercicio0Name = (getResources().getString(R.string.z15));
        ejercicioName = (getResources().getString(R.string.z78));
        ejercicioDesc = (getResources().getString(R.string.Desc_z78));
        // Asset file name, read into the gif view below and also passed to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView nameEjer = findViewById(R.id.titulo);
        nameEjer.setText(ejercicioName);

        //Para Identificar a ImageView
        gifImageView = findViewById(R.id.gifImageView);
        //Cargamos el gif con los bytes del la imagen
        try {
            // The whole gif asset is read into memory. On IOException, setBytes and startAnimation
            // are skipped and the screen carries on without it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //Cargamos el gif en el ImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){

        }

        //Para indicar que ejercicio estamos haciendo
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Para establecer una imagen estatica al ejercicio
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        //Para detecta un click en el linear layout
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving for the detail screen stops the countdown. Coming back
                // leaves it paused until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

        }

    });





        mBottomBanner  = findViewById(R.id.av_bottom_banner);

        // mBottomBanner must be assigned on the line above, because setUpBottomBanner calls loadAd
        // on it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt(TAG_DURATION);

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the falling percentage drain the bar from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, since onFinish and several buttons queue speech through
        // it.
        ttsManager.init(this);

        // The multiplication is done in int and then widened: 40 * 1000 = 40000 ms.
        final long duration_millis = duration * 1000;

        countDownTimer = new CountDownTimer(duration_millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of the full rest left, with divisor duration * 10 = 400. For
                    // example 40000 / 400 = 100, 20000 / 400 = 50 and 399 / 400 = 0. The seconds
                    // text above uses integer division, so 39999 ms shows 39.
                    int porcentaje = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(porcentaje);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is set, the next tick stops this timer without touching the text
                    // or bar. The display freezes on its last value and timeRemaining keeps the
                    // last unpaused value.
                    cancel();
                }

            }

            public void onFinish() {
                // A timer whose last tick came before the flag was set could still finish. This
                // guard keeps a paused or cancelled rest from navigating.
                if (isPaused || isCanceled) return;
                // Whistle and voice each read a boolean preference ("pito", "voz") that counts as
                // on when it has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);

                }

                progressBar.setProgress(0);
                // The transition animation is suppressed so the rest and workout screens swap
                // without an animation.
                Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // When the rest ends on its own, the task's whole back stack is closed, so back
                // from MainActivity8 does not return to earlier screens. The arrow buttons use
                // finish() and close only this screen.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown and the countdown paused. Only the dialog's leave button
                // ends the screen; its other buttons just dismiss it.
                new DialogCerrarRutina(Pause_8.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a fixed plain-text store address through the system chooser. Leaving for
                // the chooser pauses the rest like the other interrupting buttons do.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });

        ImageView go = findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // If nothing has paused the rest, continue returns at once, so no voice line is
                // queued.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, so the tick below must read the full
                // length through Pause_8.this.duration to keep the percentage scale at 40 seconds.
                long duration = timeRemaining;

                // Any timer left over is cancelled before the replacement is built, so the old
                // callbacks stop.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale stays the full 40 s even though this timer is shorter.
                            // Resuming with 12345 ms left shows 12 and puts the bar at 12345 / 400
                            // = 30, continuing from where it stopped.
                            int porcentaje = (int) (millisUntilFinished / (Pause_8.this.duration * 10));
                            progressBar.setProgress(porcentaje);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        // Same ending as the first timer: bar cleared, MainActivity8 opened and
                        // the whole back stack closed.
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer is cancelled by its own next tick, and the
                // gif stops at once.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled also stops the running timer, so its onFinish cannot open
                // MainActivity8 a second time after this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicio0Name;
                    ttsManager.initQueue(ej);
                }
                // Goes back to MainActivity7 and announces ejercicio0Name, not the exercise shown
                // on this screen.
                Intent nextActivity = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ej = ejercicioName;
                    ttsManager.initQueue(ej);
                }
                // Skips the rest of the countdown and opens MainActivity8 at once, without the
                // whistle. Unlike the natural end, this closes only this screen.
                Intent nextActivity = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        //Para iniciar la animación del gif
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Para detener la animación del gif
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the rest and asks through the same dialog as the
        // close button.
        new DialogCerrarRutina(Pause_8.this );
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request is built with a test device ID. Empty listener callbacks are set after loadAd
     * and do nothing.
     */
    private void setUpBottomBanner() {
        //Setting up ad fetching and displaying
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    private class DialogCerrarRutina{

        /**
         * Building the object is enough to show the dialog; callers discard the instance. It works
         * on the enclosing screen's isCanceled field and its finish and startActivity methods.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog like the close icon does, leaving the
            // rest paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Dismissing alone does not clear isPaused, so the countdown stays stopped
                    // until continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first keeps the paused timer from navigating. The screen
                    // then finishes and opens the session screen Clase5Nivel2Entreno6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class);
                    startActivity(intent);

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

    @Override
    public void onResume() {
        super.onResume();
        // The banner calls are forwarded to the AdView lifecycle methods of the Google Mobile Ads
        // SDK. The null checks guard against a layout that lacks the banner view.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the countdown tied to this screen once it is destroyed, whatever
        // path closed it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }
}
