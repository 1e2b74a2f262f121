/*
 * Runs a rest countdown for one step of a fixed exercise sequence. It shows the upcoming
 * exercise's title and GIF and a red icon in its slot. When time runs out it gives the enabled
 * whistle and voice cues and opens the next workout screen. onCreate wires every view and starts a
 * first timer; the continue button replaces it with a fresh timer that starts from the last
 * remaining time saved by onTick. Both timers and every button share isPaused, isCanceled and
 * timeRemaining, and each button that opens a dialog, another screen or the chooser sets isPaused
 * so the running timer cancels itself on its next tick.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.Clase9ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.DialogInfoClases9Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases9.nivel_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise: counts down 30 seconds, then opens MainActivity2 and
 * clears the task. Pausing works by flags: a running timer checks isPaused and isCanceled on each
 * tick and cancels itself, and the play button starts a new timer from timeRemaining.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Default shared preferences, read at each cue, so the "pito" and "voz" toggles both count as
     * on when they have never been set.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Rest length in seconds; the progress formula divides by duration * 10 so that a full rest
     * maps to 100.
     */
    private int duration;
    /**
     * Initialised in onCreate before either timer can fire, since onFinish and the buttons queue
     * speech through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Read by every tick and onFinish of both timers; set by the pause, info, share, close, back
     * and arrow handlers, and cleared only by the continue button.
     */
    private boolean isPaused = false; // Variable para controlar si está pausado
    /**
     * Holds the timer that onDestroy cancels; the continue handler cancels the old one and stores
     * its replacement here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen, so a timer still ticking stops instead of firing
     * onFinish and launching MainActivity2 over the new screen.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time in milliseconds seen by an unpaused tick; the continue handler starts
     * the new timer from this value, so a resumed rest can run up to one 100 ms tick longer.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Upcoming exercise's title, description, asset GIF name and video id; set once in onCreate
     * and passed unchanged to the detail screen and the voice cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken only when the left arrow returns to MainActivity1.
     */
    String ejercicio0Name;

    // GoogleAdmobs
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // Ads
    private AdView mBottomBanner;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only sets isPaused; the countdown stays stopped until the
        // continue button is pressed.
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establecer la variable isPaused en verdadero
                DialogInfoClases9Nivel2 dialogInfo = new DialogInfoClases9Nivel2(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z02);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        TextView tv;
        tv= (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // Cargar imagen GIF desde assets
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if opening or reading throws IOException,
        // the view keeps no image and setup continues.
        InputStream gifInputStream;
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Shows the ic_ejercicios icon in the ejer2 slot tinted colorRojo; SRC_IN keeps the icon's
        // shape and replaces its colours.
        ImageView ejercicio2 = (ImageView) findViewById(R.id.ejer2);
        ejercicio2.setImageResource(R.drawable.ic_ejercicios);
        ejercicio2.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image3 = (ImageView) findViewById(R.id.image);
        image3.setImageResource(R.drawable.clases_07);


        // Referencia al LinearLayout
        final String titulo = ejercicioName;
        // Final copies let the anonymous click listener below capture the current values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Tapping the info row pauses the countdown and opens DetailActivityClases with the
        // exercise data under the extras keys titulo, desc, gif and video.
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop GIF
                gifImageView.stopAnimation();
                isPaused = true; // Establecer la variable isPaused en verdadero
                // Crear un Intent para iniciar la nueva Activity
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                // Pasar datos a la nueva Activity usando putExtra()
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // Iniciar la nueva Activity con los datos pasados
                startActivity(intent);
            }
        });

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, since setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        TextView textPausa;
        textPausa= (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed "30", giving 30 seconds.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side, so it empties toward
        // that side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Audio
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms, computed as int and widened to long.
        final long duracion = duration * 1000;

        // Ticks every 100 ms over 30000 ms.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long remaining) {
                // Once either flag is set, the next tick cancels this timer instead of updating,
                // so the label, bar and timeRemaining keep their last values.
                if (!isPaused && !isCanceled) {
                    // update the progress bar
                    textView.setText(String.valueOf(remaining / 1000));
                    // Maps milliseconds to a 0 to 100 scale with integer division: 30000 / (30 *
                    // 10) = 100, 15000 / 300 = 50, 299 / 300 = 0. The label above floors the same
                    // way, so 29999 ms shows 29.
                    int progress = (int) (remaining / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only while running, so after a pause it holds the value from the last
                    // unpaused tick for the continue button.
                    timeRemaining = remaining;
                } else {
                    // cancel the timer
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that lands just before the end keeps this from announcing and
                // navigating; the continue button can still run out the remaining time.
                if (isPaused || isCanceled) return;
                //fin del tiempo - Finish CountDownTimer
                boolean pitoFin = sharedPref.getBoolean("pito", true);
                // Whistle when "pito" is true or unset.
                if (pitoFin == true) { // si pito está activado
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speaks the upcoming exercise name when "voz" is true or unset, queued before the
                // screen changes.
                boolean vozGuiaEjercicio = sharedPref.getBoolean("voz", true);
                if (vozGuiaEjercicio==true){
                    String utterance = ejercicioName; // Texto que se va a pronunciar
                    ttsManager.initQueue(utterance);
                }

                //launvh Clases Activity
                progressBar.setProgress(0);
                // Opens MainActivity2 with no transition animation, then finishAffinity removes
                // this activity and those below it with the same affinity, so back does not return
                // to the rest screen.
                Intent workoutIntent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(workoutIntent);
                overridePendingTransition(0,0);
                finishAffinity();

            }
        };

        // The countdown starts in onCreate, before the remaining buttons are wired.
        countDownTimer.start();

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit dialog and pauses; the dialog's continue button only dismisses
                // it, so resuming needs the play button.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_2.this);
                //Stop GIF
                gifImageView.stopAnimation();
                isPaused = true; // Establecer la variable isPaused en verdadero
            }
        });

        // Share pauses the countdown first, then sends a plain-text link through the system
        // chooser.
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establecer la variable isPaused en verdadero
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                //Continuar Clases

                //Update Voz
                boolean vozPause = sharedPref.getBoolean("voz", true);
                if (vozPause==true){
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                //Start GIF
                gifImageView.startAnimation();
                // Both flags are cleared before the replacement timer starts; otherwise its first
                // tick would cancel it.
                isPaused = false;
                isCanceled = false;


                // Start CountDownTimer desde tiempo restante
                long tiempoRestante = timeRemaining;
                // Cancels the previous timer in case it has not yet reached a tick that would
                // cancel itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                CountDownTimer timer = new CountDownTimer(tiempoRestante, 100) {

                    // fun to update the time
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick rules as the first timer; progress still divides by the full
                        // duration, so resuming at 12000 ms shows 12000 / 300 = 40, not a refilled
                        // bar.
                        if (!isPaused && !isCanceled) {
                            // update the progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante en la variable timeRemaining
                            timeRemaining = millisUntilFinished;

                        } else {
                            // cancel the timer
                            this.cancel();
                        }
                    }

                    // fun to run when time is up
                    @Override
                    public void onFinish() {
                        // Same end sequence as the first timer: whistle and voice by preference,
                        // then MainActivity2 and finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance = ejercicioName; // Texto que se va a pronunciar
                            ttsManager.initQueue(utterance);
                        }

                        //launvh Clases Activity
                        progressBar.setProgress(0);
                        Intent workoutIntent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(workoutIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                // Start CountDownTimer
                timer.start();
                // Stored so onDestroy and a later continue cancel this timer rather than the
                // original.
                countDownTimer = timer;
            }
        });

        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Establecer la variable isPaused en verdadero
                // Speaks sn_pause when voice is on; the timer itself stops on its next tick.
                boolean vozPause = sharedPref.getBoolean("voz", true);
                if (vozPause==true){
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused keeps a pending tick or onFinish from
                // launching MainActivity2 after leaving.
                isPaused = true; // Establecer la variable isPaused en verdadero
                isCanceled = true;
                boolean vozPause = sharedPref.getBoolean("voz", true);
                if (vozPause==true){
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                // Goes back to MainActivity1; finish() closes only this activity, unlike the
                // finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown: announces the upcoming exercise and opens
                // MainActivity2 at once.
                isPaused = true; // Establecer la variable isPaused en verdadero
                isCanceled = true;
                boolean vozPause = sharedPref.getBoolean("voz", true);
                if (vozPause==true){
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whatever isPaused is, so after
        // returning from the detail screen the animation runs while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF whenever the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button and pauses instead of leaving.
        final Pause_2.DialogCerrarRutina cerrar = new Pause_2.DialogCerrarRutina(Pause_2.this);
        //Stop GIF
        gifImageView.stopAnimation();
        isPaused = true; // Establecer la variable isPaused en verdadero
    }

    /**
     * Builds and shows the exit dialog in its constructor; callers do not use the instance
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like the close and continue
            // buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending timer callback before this screen finishes and
                    // Clase9ActivityNivel_2 opens.
                    isCanceled= true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_2.class));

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

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, loads it into the bottom
     * banner and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner resumes and pauses with the activity; the null check skips this when the view
        // was not found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels whichever timer is current, so no tick or onFinish runs after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
