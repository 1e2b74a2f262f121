/*
 * Runs a 55-second rest countdown before the next exercise, showing that exercise's title and
 * looping GIF, a seconds label and a draining progress bar. The countdown and the buttons share
 * three fields: isPaused, isCanceled and timeRemaining. Listeners only set the flags, and the
 * running timer cancels itself on its next tick. Continuar builds a new timer from the saved
 * remaining time. A countdown that ends unpaused plays a whistle and speaks the exercise name, as
 * the "pito" and "voz" preferences allow, then opens MainActivity8. The arrow buttons jump to
 * MainActivity7 or MainActivity8, and the close dialog can leave for Clase6Nivel3Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.Clase6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.DialogInfoClases6Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Shows whole seconds left, and is written only by an unpaused tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the full countdown in seconds. Each timer's progress math divides by it, including
     * timers resumed from a shorter remaining time.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, detail, share, close and back. Only Continuar clears it. While it is
     * true, each tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is leaving through the arrows or Salir. Continuar also clears it, and it
     * blocks ticks and onFinish just as isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the start value of the timer that
     * Continuar creates. It stays 0 until a tick has stored a value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Handed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    /**
     * Name of the previous exercise, spoken only by the left-arrow button before it opens
     * MainActivity7.
     */
    String ejercicio0Name;
    /**
     * Title shown here and the text spoken when moving on to MainActivity8.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Boton Info
        final ImageView info2 = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown. Nothing here resumes it,
        // so the user must press Continuar afterwards.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        // Asset file name, read below through getAssets().
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        //Titulo Ejercicio
        TextView ejercicio7Nombre = findViewById(R.id.titulo);
        ejercicio7Nombre.setText(ejercicioName);

        //Ejercicio Icon
        gifImageView = findViewById(R.id.gifImageView);


        // The whole GIF is read into memory because GifImageView takes a byte array. On an
        // IOException the view is left without an image and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Secuencia Ejercicios
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //Funciones Botones
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout btnDetail = findViewById(R.id.info);
        // Opens the exercise detail screen with the four values as extras, pausing the countdown
        // first so it does not expire while the user is away.
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //initializing Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads an ad into the bottom banner, whose pause, resume and destroy calls follow this
        // activity's lifecycle below.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //Preferencias pito y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 55 seconds. With duration * 10 = 550 as the progress divisor, the bar reads 100 at the
        // start.
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Sonido voz
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 55 * 1000 = 55000 ms, computed as an int and widened to long.
        final long TIME = duration * 1000;

        // Ticks every 100 ms, so a pause or cancel takes effect within about 100 ms. The timer
        // cancels itself on its next tick because the pause and exit listeners only set flags.
        countDownTimer = new CountDownTimer(TIME, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling here leaves timeRemaining at the last value saved by an unpaused
                    // tick, so Continuar resumes from that point.
                    cancel();
                } else {
                    //Timer segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Timer progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Progress is the share of the full duration still left: 27500 ms / 550 gives
                    // 50, and 55000 ms gives 100.
                    progressBar.setProgress(progress);

                    //Guardar Milisegundos Pausa
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A pause set after the last tick still reaches onFinish. Returning here keeps the
                // screen open instead of moving on.
                if (isPaused || isCanceled) return;

                //Sonido pito
                if (sharedPref.getBoolean("pito", true)) {
                    // A missing "pito" preference counts as true, so the whistle plays by default,
                    // and the "voz" checks below work the same way.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that MainActivity8 is about to show.
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);

                Intent siguienteEjercicio = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(siguienteEjercicio);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity8 does not return to this pause.
                finishAffinity();
            }
        }.start();

        //Boton Cerrar
        final ImageView cerrar2 = findViewById(R.id.buttonClose);
        cerrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the close dialog is up. Only Salir in that dialog
                // also sets isCanceled.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share OnClick
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, after pausing the
                // countdown.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Funcionamiento Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing it during a running countdown does not start
                // a second timer alongside the first.
                if (!isPaused) return;
                //Sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the new timer starts, because that timer's own ticks overwrite
                // timeRemaining.
                final long milli = timeRemaining;

                // The old timer may not have ticked since the pause and so may still be running.
                // Cancelling it first ensures only one timer can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same logic as the first timer. The progress divisor still uses the full
                // duration, so the bar resumes where it stopped: 20000 ms left gives 20000 / 550 =
                // 36.
                countDownTimer = new CountDownTimer(milli, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Timer segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Timer progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //Guardar Milisegundos Pausa
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same guard as the first timer: a pause or exit after the last tick keeps
                        // this from opening MainActivity8.
                        if (isPaused || isCanceled) return;

                        //Voz
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }

                        progressBar.setProgress(0);

                        Intent siguienteEjercicio = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(siguienteEjercicio);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //Funcionamiento Pause
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The timer stops on its next tick, and the bar and label keep
                // their last values.
                gifImageView.stopAnimation();
                isPaused = true;
                //Sonido voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        //Boton Anterior Ejercicio
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown started in onCreate, or by Continuar, stops
                // on its next tick. It will not reach onFinish and open MainActivity8 after this
                // screen has left.
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Names the previous exercise, which MainActivity7 shows.
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }
                // Goes back to the previous exercise screen. No whistle plays because this is a
                // manual jump.
                Intent siguienteEjercicio = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(siguienteEjercicio);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity call in onFinish.
                finish();
            }
        });

        //Boton Siguiente Ejercicio
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous-exercise button. Stopping the timer keeps MainActivity8
                // from being started a second time by onFinish.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);

                }
                // Skips the rest of the pause and opens the next exercise right away.
                Intent siguienteEjercicio = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(siguienteEjercicio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF each time the screen becomes visible, including on return from the
        // detail screen while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks through the close dialog, where only
        // Salir exits.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * An inner class, so its listeners can set isCanceled and call finish and startActivity on the
     * enclosing activity. The constructor builds and shows the dialog, and callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside tap, which has the same
            // effect as Cerrar and Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Custom buttons
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // screen's Continuar button restarts it.
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown so it cannot open MainActivity8 after the
                    // user has left for Clase6Nivel3Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses. The countdown stays paused just as it does after Cerrar.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds one ad request with the test device id, loads it into the banner, and attaches a
     * listener whose callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Null check because onResume can run only after onCreate has found the banner.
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
        // Stops any timer still running so it cannot tick into views or start MainActivity8 after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
