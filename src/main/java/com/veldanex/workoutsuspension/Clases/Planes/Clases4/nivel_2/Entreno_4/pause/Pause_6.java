/*
 * Runs a 10-second rest countdown before MainActivity6, showing that exercise's name, gif and a
 * shrinking progress bar, then plays an optional whistle, speaks the exercise name and opens
 * MainActivity6. onCreate wires the buttons and starts the first CountDownTimer. The pause, info,
 * share, close and back handlers only set the shared isPaused and isCanceled flags, and the
 * running timer reads those flags on each tick to cancel itself. Continue builds a new timer from
 * timeRemaining, which the last running tick saved. The arrow buttons jump straight to
 * MainActivity5 or MainActivity6, and the close dialog leaves for Clase4Nivel2Entreno4.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.Clase4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.DialogInfoClases4Nivel2Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_4.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set to true by every handler that stops the countdown and read by both timers' onTick and
     * onFinish. Only Continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the back and forward arrows and by the dialog's exit button, so that a still-running
     * timer's onFinish returns without opening MainActivity6. Continue clears it again.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor duration*10 in
     * onTick, so it must not be zero.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the length Continue gives the new
     * timer. If a pause comes before the first tick, it is still 0 and the resumed timer is built
     * with zero milliseconds.
     */
    private long timeRemaining  = 0;
    /**
     * Passed to addTestDevice on every banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is spoken when going back to MainActivity5, and ejercicioName titles the
     * screen and is spoken when moving forward. The description, gif name and video id are
     * forwarded to DetailActivityClases.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fixing portrait avoids a recreation on rotation, which would run onCreate again and
        // start a full new countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //información
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the gif and flags a pause before the info dialog is created, so the
                // countdown cancels on its next tick and waits for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno4 dialog = new DialogInfoClases4Nivel2Entreno4(Pause_6.this);
            }
        });

        //Datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset file name, opened from the app's assets below. The video id is only passed on as
        // an intent extra.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        //agregar el nombre del nuevo ejercicio
        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        // creando el gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory for GifImageView. If the asset can't be
            // opened, the IOException is swallowed, the view stays empty, and later start and stop
            // calls still run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Estableciendo icono de hasta donde llegas
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Agregando imagen de fondo
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        //Accediendo a la clase detalle
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen is opened only after the countdown is flagged as paused.
                // Nothing resumes it on return: onStart restarts only the gif, so the user must
                // press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Se inicia el banner de admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Colocando texto principal para esta activity
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //activar la opción si el usuario ha activado o desactivado los ajustes
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //DURACION DEL PROGRESSBAR
        String time = "10";
        // "10" parses to 10 seconds, which gives a 10000 ms timer below.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw from the opposite end, so the falling
        // progress value drains toward that side.
        progressBar.setRotation(180.f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, so the speech calls in onFinish and in the button
        // handlers have a manager to queue on.
        ttsManager.init(this);

        //CONTADOR
        long milliseconds = duration * 1000;

        // Ticks every 100 ms. At that rate the seconds label and the bar update ten times a
        // second.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Every tick checks the flags and the timer cancels itself. A pause therefore takes
                // effect up to 100 ms late, and timeRemaining keeps the value of the last running
                // tick.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates the seconds: 9950 ms shows 9, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Remaining time as a percentage of duration. With duration 10 the divisor is
                    // 100, so 10000 ms gives 100, 4350 ms gives 43 and 99 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // If the timer reaches its end after a pause or a navigation, this guard returns
                // before the whistle, the speech and the screen change.
                if (isPaused || isCanceled) return;

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    // Announces the exercise that MainActivity6 is about to start.
                    ttsManager.initQueue(text);
                }

                // Empties the bar before leaving, since the last tick may have left it at a small
                // nonzero value.
                progressBar.setProgress(0);
                Intent nextActivity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and every activity below it in the task, so
                // back from MainActivity6 does not return here or to the plan screen.
                finishAffinity();

            }
        }.start();

        //cerrar dialogo
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the dialog object builds and shows it. The countdown stays paused after
                // the dialog is dismissed until Continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new Pause_6.DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                // The spoken "continue" phrase is queued before the timer is rebuilt, and only
                // when voice is enabled.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long milliseconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from timeRemaining rather than restarting the old
                // one. The old timer is cancelled first, so only one timer drives the bar at a
                // time.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Same percentage as the first timer. It still divides by the full
                            // duration, so the bar carries on from where it stopped, for example
                            // 4300 ms resumes at 43.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a pause or navigation during the resumed
                        // run stops the whistle and the screen change.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        // Same ending as the first timer, including closing the whole task stack
                        // below this screen.
                        finishAffinity();

                    }
                }.start();
            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only sets the flag. The timer stops itself on its next tick, and
                // timeRemaining keeps that tick's value for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //atras
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and does not
                // open MainActivity6 after this screen has moved back to MainActivity5.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Speaks the name of the previous exercise, which MainActivity5 shows.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i_inicio = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i_inicio);
                overridePendingTransition(0, 0);
                // finish removes this pause screen, so back from MainActivity5 does not return to
                // it.
                finish();
            }
        });

        //siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping ahead sets both flags so the old timer stops and does not start a
                // second MainActivity6 after this one.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the pause and goes straight to MainActivity6, the same screen
                // the countdown would open.
                Intent siguiente = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whatever the value of isPaused, so after returning from the detail
        // screen or the share chooser the gif moves while the countdown waits for Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown like the close
        // button.
        DialogCerrarRutina dialogCerrarRutina = new Pause_6.DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog from its constructor, so callers only create an
     * instance. Exit cancels the countdown, finishes this screen and opens Clase4Nivel2Entreno4.
     * The close and continue buttons only dismiss the dialog, which leaves the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background makes only the custom layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // if button is clicked, leave the routine and return to the workout screen
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so the paused timer's onFinish can't
                    // navigate if it still fires.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno4.class));
                }
            });

            // if button is clicked, close the custom dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // Bottom Banner AdView.
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd. Both of its callbacks are empty, so ad events
        // change nothing on this screen.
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

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: it is paused here, resumed in onResume
            // and destroyed in onDestroy.
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here stops further ticks from updating views or opening MainActivity6
            // after the activity has been destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
