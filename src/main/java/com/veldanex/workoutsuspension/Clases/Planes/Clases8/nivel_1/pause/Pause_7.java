/*
 * Runs a 60-second rest countdown before the seventh exercise of a workout plan. The screen shows
 * that exercise's animated GIF, title and description link, and a bottom ad banner. A
 * CountDownTimer ticks every 100 ms to update the seconds label and a progress bar. When it runs
 * out it whistles, speaks the exercise name, opens MainActivity7 and clears the task. The isPaused
 * and isCanceled flags are shared by every button, the timer callbacks and the close dialog.
 * Pausing lets the next tick cancel the timer while timeRemaining keeps the last value, and
 * resuming builds a new timer from that value.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.Clase8ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.DialogInfoClases8Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so the device with this identifier gets test
     * ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the timer length and the progress divisor are both derived from
     * it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and skip actions; the running timer checks it on each
     * tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves for another screen, so a timer callback that is still pending does
     * nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog opens; only
                // the continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8Nivel1 cuadroDialogo8Nivel1 = new DialogInfoClases8Nivel1(Pause_7.this);
            }
        });


        // ejercicio0Name is what the left arrow speaks before going back to MainActivity6;
        // ejercicioName is spoken on finish or skip forward.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If the asset cannot be read, the
        // exception is swallowed and the screen runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios7 = (ImageView) findViewById(R.id.ejer7);
        ejercicios7.setImageResource(R.drawable.ic_ejercicios);
        // Tints the seventh step icon red so this position stands out.
        ejercicios7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final local copies of the strings, captured by the info click listener and sent as
        // extras to DetailActivityClases.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the description pauses the countdown, so coming back from that screen
                // leaves it paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentDescripcion = new Intent(Pause_7.this, DetailActivityClases.class);
                intentDescripcion.putExtra("titulo", titulo1);
                intentDescripcion.putExtra("desc", desc);
                intentDescripcion.putExtra("gif", gif);
                intentDescripcion.putExtra("video", video);
                startActivity(intentDescripcion);
            }
        });


        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds, which gives a 60000 ms timer with 100 ms ticks.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visibly drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Abrimos contador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause only sets the flag, so the timer is stopped here on the next tick,
                // within about 100 ms, and timeRemaining keeps the value from the tick before.
                if (!isPaused && !isCanceled) {
                    //Display the remaining second on our text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //obtener el valor entre 0-100
                    //el 10 es para multiplicarlo
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    //seteador el progreso
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancela el temporizador si se pausa o se cancela
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a pause or cancel that arrives after the last tick, which would
                // otherwise still launch the next exercise.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so the whistle and speech are
                // on unless turned off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity, not finish, clears the whole task, so back from MainActivity7
                // does not return to this rest screen or earlier ones.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and freezes the countdown. Dismissing it without
                // leaving keeps the countdown paused.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the app's store listing link.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming only from a paused state keeps a second timer from starting while one
                // is already running.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Reanudar reproduciendo gif animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the remaining time before the old timer is cancelled, so the new timer
                // starts exactly where the pause left off.
                long timeToFinish = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old instance in case its self-cancel has not run yet, which
                    // leaves only one timer driving the UI.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToFinish, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Display the remaining second on our text view
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //obtener el valor entre 0-100
                            //el 10 es para multiplicarlo
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            //seteador el progreso
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // Cancel Timer if paused or canceled
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same guard and same hand-off to MainActivity7 as the first timer's
                        // onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancela la reproducción gif animation
                gifImageView.stopAnimation();
                // Does not cancel the timer here; the next onTick sees the flag and stops it, and
                // timeRemaining keeps the last value for continue.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops any pending tick or finish of this screen's timer from
                // acting after navigation.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // The left arrow goes back to the sixth exercise. Unlike the timer's finish, it
                // uses finish(), so earlier activities stay on the back stack.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The right arrow skips the rest and opens the seventh exercise at once.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again; the countdown is not resumed
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing the screen, and pauses the countdown
        // the same way as the close button.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads a banner ad into the bottom AdView; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Register the test device for the ad request
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    // #################### AD Banner ###################

    @Override
    public void onResume() {
        // Forwards the activity's resume and pause to the AdView so the banner follows the
        // screen's lifecycle.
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
        // Cancelling here keeps a timer left running from firing onFinish and starting
        // MainActivity7 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the confirmation dialog from its constructor, so creating an instance is
     * all a caller has to do. It writes isCanceled through the outer instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialogSalir = new Dialog(context);
            dialogSalir.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap just closes the dialog and the countdown stays
            // paused.
            dialogSalir.setCancelable(true);
            dialogSalir.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSalir.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogSalir.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogSalir.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogSalir.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSalir.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled before finishing so no pending timer callback
                    // moves on to the next exercise. It then opens Clase8ActivityNivel_1 instead.
                    isCanceled = true;
                    dialogSalir.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the screen is tapped.
                    dialogSalir.dismiss();
                }
            });

            dialogSalir.show();
        }
    }
}
