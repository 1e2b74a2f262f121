/*
 * Shows a 40-second get-ready countdown before the exercise named by trx_07, with the exercise's
 * GIF, a detail link and a bottom ad banner. When the countdown ends it whistles and speaks if the
 * preferences allow, then opens MainActivity14 and closes the task. All handlers share the
 * isPaused and isCanceled flags: setting either makes the current timer cancel itself on its next
 * tick. Continue replaces that timer with one built from timeRemaining. Left and right navigate
 * straight to MainActivity13 or MainActivity14, and the exit dialog returns to
 * Clase6Nivel2Entreno15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.Clase6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.DialogInfoClases6Nivel2Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_15.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Holds the "pito" and "voz" switches. Both are read with a default of true.
     */
    private SharedPreferences sharedPref;

    /**
     * Seconds in the full countdown, also used as the progress divisor base (duration * 10), so it
     * must not be zero.
     */
    private int duration ;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Raised by every handler that halts the countdown. Only the Continue button sets it back to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves via left, right or the exit dialog, and cleared only by Continue.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time written by a running tick. Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    String ejercicioName;
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

        // Outer-activity reference for the anonymous listener, where this refers to the listener
        // itself.
        final Pause_14 activity = this;

        //info preparate
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shows the info dialog while paused. Only the screen's Continue button resumes
                // the countdown.
                DialogInfoClases6Nivel2Entreno15 info = new DialogInfoClases6Nivel2Entreno15(activity);
            }
        });

        // The name of the previous exercise, spoken only when the left button goes back to
        // MainActivity13.
        ejercicio0Name = this.getResources().getString(R.string.trx_20);
        // Titles the screen and is spoken when the countdown ends or the right button is pressed.
        ejercicioName = this.getResources().getString(R.string.trx_07);

        ejercicioDesc = this.getResources().getString(R.string.trx_07);

        // The asset file name matches the exercise's string key, here trx_07.gif.
        ejercicioGif = "trx_07" + ".gif";

        ejercicioVideo = "s-ImSgX1Fl4";

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully from assets. An IOException is ignored, leaving the view without
        // an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageEjercicio15 = (ImageView) findViewById(R.id.image);
        imageEjercicio15.setImageResource(R.drawable.clases_b_06);

        // Final locals captured by the info listener. They carry the values assigned above.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. When the user returns, onStart restarts
        // the GIF, but the timer stays stopped until Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent openMainActivity= new Intent(Pause_14.this, DetailActivityClases.class);
                openMainActivity.putExtra("titulo", titulo);
                openMainActivity.putExtra("desc", desc);
                openMainActivity.putExtra("gif", gif);
                openMainActivity.putExtra("video", video);

                startActivity(openMainActivity);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is found, because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar empties from the opposite end as progress falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the countdown starts, because its finish and the buttons queue speech
        // here.
        ttsManager.init(this);

        //temporizador
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing and cancelling only raise flags. The timer stops itself on the next tick,
                // within about 100 ms, and keeps the timeRemaining from its last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //mostar el tiempo restante en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //establecer el progreso de la barra de progreso
                    int dut = duration * 10;
                    // With duration 40, dut is 400, so 40000 ms maps to 100, 10000 ms to 25 and 0
                    // ms to 0.
                    int progress = (int) (millisUntilFinished / dut);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            //cuando finaliza
            public void onFinish() {
                // Without this guard, a finish after pausing or leaving would still whistle, speak
                // and open MainActivity14.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise, which MainActivity14 shows next.
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                //restablecer la barra de progreso a 0 progreso
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                // Disables the activity transition animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so back
                // from MainActivity14 does not return to this countdown.
                finishAffinity();
            }

        };

        // Started only after the callbacks above are defined. Only one timer runs until Continue
        // replaces it.
        countDownTimer.start();


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);

        final Pause_14 context = this;
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inner dialog class is created through the explicit outer instance. The
                // countdown pauses right after the dialog opens.
                context.new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser opens, so it cannot run out
                // while the chooser is in front.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" +
                                "com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue is ignored unless paused, so a second timer is never started alongside
                // a running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The current timer is cancelled first, in case it has not yet reached the tick
                // where it checks the flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //temporizador
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //mostar el tiempo restante en el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //establecer el progreso de la barra de progreso
                            int dut = duration * 10;
                            int progress =  (int) (millisUntilFinished/ dut);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    //cuando finaliza
                    public void onFinish() {
                        // Same finish sequence as the first timer. Changes to the end of the
                        // countdown must be made in both places.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        //restablecer la barra de progreso a 0 progreso
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };

                countDownTimer.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pressing pause again while already paused only repeats the spoken pause prompt.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the running timer stops at its next tick and its
                // onFinish cannot also open MainActivity14 after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String trimmedString = ejercicio0Name;
                    ttsManager.initQueue(trimmedString);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike finishAffinity on timer finish.
                finish();
            }
        });

        ImageView buttonR = (ImageView) findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the countdown so that only this handler opens MainActivity14.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF. A timer that is not paused keeps running while the activity is
        // hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, without calling super.onBackPressed, so the
        // activity stays open.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {


        /**
         * Creates and shows the dialog immediately. Its listeners act on the dialog and on the
         * outer activity's fields.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it and the countdown remains paused.
            dialog.setCancelable(true);
            // The transparent window background shows only the dialog layout's own drawing.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the screen's
                    // Continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag makes the running timer cancel itself on its next tick, so it does
                    // not go on to MainActivity14 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));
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

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loaded or closed ads do not change the screen.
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
        // Forwards the activity lifecycle to the banner so the ad view resumes and pauses with the
        // screen.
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
        // Cancels the current timer, which may be the first one or the last one built by Continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
