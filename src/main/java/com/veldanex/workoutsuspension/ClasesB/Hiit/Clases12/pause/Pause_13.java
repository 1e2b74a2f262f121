/*
 * Runs a 40-second rest countdown before the exercise shown by MainActivity13, with the exercise
 * name, its looping GIF, a seconds label and a progress bar, and opens MainActivity13 when time
 * runs out. onCreate wires everything: a CountDownTimer whose ticks update the views and store
 * timeRemaining, and whose finish optionally whistles, speaks the exercise name and moves on. The
 * isPaused and isCanceled flags are shared by every click handler and both timer bodies. Setting
 * either flag makes the next tick cancel the running timer, and the resume button builds a fresh
 * timer from timeRemaining. Lifecycle callbacks keep the animation and the banner ad in step with
 * visibility.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also scales the progress value, since ticks divide by duration *
     * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;


    /**
     * These four values are passed as extras to DetailActivityClases; the name is also spoken when
     * the rest ends or the right button is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Previous exercise's name, spoken when the left button goes back to MainActivity12.
     */
    String ejercicio0Name;


    /**
     * Set by the info, detail, close, share, pause and back actions; a tick that sees it cancels
     * the timer, and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog, so a late tick or finish cannot
     * also open the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; resume starts the new timer from this value.
     */
    private long timeRemaining = 0;


    // VARIABLES BANNER
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown at its next tick while the info dialog is open.
                isPaused = true;

                new DialogInfoClases12(Pause_13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_20);
        ejercicioDesc = getResources().getString(R.string.trx_20);
        ejercicioGif = "trx_20.gif";
        ejercicioVideo = "66fminpAxmw";

        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for GifImageView; if opening fails, the exception
            // is swallowed and the view stays blank and not animating.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red colour.
        ejer13.setColorFilter (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_10);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                // Pauses so the rest cannot run out and jump ahead while the detail screen is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // DECLARAR BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches that are read at finish, pause and
        // resume.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // DURACION FIJA DE LA PAUSA EN SEGUNDOS
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // ESPECIFICAMOS LA DURACION TOTAL Y EL INTERVALO EN MILISEGUNDOS
        long millisInFuture = (long) duration * 1000;
        // 100 ms ticks give ten updates a second, so the label and bar move smoothly.
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long l) {
                // Pausing works by cancelling from inside the tick; timeRemaining keeps the value
                // from the last running tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12345 ms shows as "12".
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50
                    // and 12345 gives 30.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    // ACTUALIZAMOS EL VALOR DE timeRemaining PARA PODER REANUDAR EL TEMPORIZADOR
                    timeRemaining = l;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a finish that arrives after a pause or navigation from opening the
                // exercise a second time.
                if (isPaused || isCanceled) return;
                // CUANDO TERMINE, SI ESTA ACTIVADO EN LA CONFIGURACION, SE TOCARA EL SILBATO
                // Y SE DIRA EL NOMBRE DEL EJERCICIO; LUEGO SE PASA AL EJERCICIO

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent newActivity = new Intent(Pause_13.this, MainActivity13.class);
                // finishAffinity below also closes the earlier screens of this task with the same
                // affinity, so back from the exercise does not return to this rest.
                startActivity(newActivity);

                // inicio ANIMACION
                overridePendingTransition(0,0);
                // FIN ANIMACION

                finishAffinity();

            }

        }.start();

        // -------------------------------------------------------------------------------------------------------------

        // BUTTON BACK TO MAIN
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object is created only for its constructor, which builds and shows the exit
                // dialog; the timer is paused underneath it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARE APP
        ImageView buttonSpread = (ImageView) findViewById(R.id.buttonShare);

        buttonSpread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent shown through a chooser; the timer stays paused until
                // resume is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // reanudar el temporizador
        ImageView continuar = (ImageView) findViewById (R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the timer is running, so a second timer is never started
                // alongside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared, so the new timer's ticks are not cancelled straight
                // away.
                isCanceled = false;

                // REANUDAR EL TIMER CON EL TIEMPO RESTANTE
                long timeRemaining = Pause_13.this.timeRemaining;

                if (countDownTimer != null) {
                    // A cancelled timer is not restarted; the old one is cancelled here so only
                    // the new one ticks.
                    countDownTimer.cancel();
                }
                // A new timer is built each time because a cancelled one cannot be restarted; the
                // previous timer is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                                // Same scale as the first timer, so the bar continues from where
                                // it stopped rather than restarting at 100.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                            // Writes the field, not the local copy above that shares its name, so
                            // a later pause resumes from here.
                            Pause_13.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The finish steps below repeat the first timer's onFinish: optional
                        // whistle and name, reset the bar, open MainActivity13, close this task's
                        // screens.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent newActivity = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(newActivity);

                        // inicio ANIMACION
                        overridePendingTransition(0, 0);
                        // FIN ANIMACION

                        finishAffinity();


                    }
                }.start();

            }
        });

        // PAUSA
        ImageView pausa = (ImageView) findViewById (R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only stops the animation and sets the flag; the running timer cancels itself at
                // its next tick, within about 100 ms.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // BOTON IR AL EJERCICIO ANTERIOR
        ImageView left = (ImageView) findViewById (R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer cancel at its next tick and stops onFinish
                // from also opening MainActivity13.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent newActivity = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(newActivity);

                // inicio ANIMACION
                overridePendingTransition(0,0);
                // FIN ANIMACION

                finish();

            }
        });

        // BOTON IR AL SIGUIENTE EJERCICIO
        ImageView right = (ImageView) findViewById (R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the exercise now, with the same flag
                // handling as the left button.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent newActivity = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(newActivity);

                // inicio ANIMACION
                overridePendingTransition(0,0);
                // FIN ANIMACION

                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, with no title bar, a
     * transparent window and three buttons.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);

            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, the same as the close icon.
            dialogCerrarRutina.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before leaving, so a pending finish cannot
                    // open the exercise after returning to Clase12Activity.
                    isCanceled = true;

                    dialogCerrarRutina.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));

                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the resume button
                    // is pressed.
                    dialogCerrarRutina.dismiss();

                }
            });
            dialogCerrarRutina.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving straight away.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // METODOS PARA BANNER
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with DEVICE_ID as test requests; the
        // listener callbacks below do nothing.
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // Passes resume to the banner, along with the activity's other lifecycle calls below.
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
        // Cancels the timer so its onFinish cannot start the next activity after this one is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
