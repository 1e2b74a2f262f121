package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.Clase6Nivel3Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.DialogInfoClases6Nivel3Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * This is the rest screen before the second exercise. It counts down a fixed rest, then opens
 * MainActivity2. Pause, info, share, close and back all stop the count by setting isPaused.
 * Continue resumes from the last remaining time. Left and right leave at once for MainActivity1 or
 * MainActivity2.
 */
public class Pause_2 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked. No timer state is saved, so recreating the activity would start a
        // fresh 10-second countdown and discard a pause.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detiene la animación del Gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Llamada al diálogo con la información de cómo se entrena.
                new DialogInfoClases6Nivel3Entreno13(Pause_2.this);
            }
        });

        // In this file the name, title and description all come from the same string resource, so
        // the detail screen and the TTS get the same text.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName  = getResources().getString(R.string.trx_15);
        ejercicioDesc  = getResources().getString(R.string.trx_15);
        ejercicioGif   = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the view is left with no bytes, and the later start and
        // stop calls act on an empty view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin gif si el asset no se puede leer
        }

        ImageView ejerIcon5 =(ImageView) findViewById(R.id.ejer2);
        ejerIcon5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with red and keeps its transparency.
        ejerIcon5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // These final copies let the anonymous listener read the exercise values as they were set
        // above.
        final String titulo2 = ejercicioName;
        final String desc    = ejercicioDesc;
        final String gif     = ejercicioGif;
        final String video   = ejercicioVideo;
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.info);
        layout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detiene la animación del Gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Abre directamente la página de información del ejercicio.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                // The extras' keys must match the keys DetailActivityClases reads.
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // Por defecto el valor de voz está a true (La aplicación nos indicará por voz cruenta queda para el ejercicio)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtenemos la cantidad de segundos de descanso entre ejercicios.
        String enString = "10";
        // The rest period is fixed at 10 seconds. It is parsed from a string, so any value put
        // here must be an integer number of seconds.
        duration = Integer.parseInt(enString);


        // Inicializo barra de progreso circular del reloj
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The circular bar is rotated half a turn so it drains from the opposite side of its
        // default start.
        progressBar.setRotation(180f);
        // Initialize text view
        textView = (TextView)findViewById(R.id.timer);


        // TTS is set up before the timer starts, so initQueue calls from onFinish and the buttons
        // have a manager to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize count down timer
        long timerCount= duration * 1000;

        countDownTimer = new CountDownTimer(timerCount, 100) {

            @Override
            public void onTick(long l) {
                // The timer is stopped from inside its own tick, because the pause, skip and close
                // handlers only set flags. Up to one tick (100 ms) can pass after pausing before
                // it actually cancels, and the last value shown stays in timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 9999 ms shows 9 and the whole last second
                    // shows 0.
                    textView.setText(String.valueOf(l / 1000));
                    // Progress maps remaining milliseconds onto 0-100 for a full-length countdown:
                    // with duration 10 the divisor is 100, so 10000 ms gives 100 and 4500 ms gives
                    // 45. This assumes the progress bar's maximum is 100; a duration of zero would
                    // divide by zero here.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    // timeRemaining is the only state the continue button uses to rebuild a timer,
                    // so it must be updated on every live tick.
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the pause lands after the last tick, this returns without moving on. Continue
                // then rebuilds a timer from the small timeRemaining left, and that timer's
                // onFinish opens the next exercise.
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so the whistle and spoken name are on until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears every activity in this task below the pause screen, so
                // back from MainActivity2 does not return here. The skip buttons call finish only
                // and leave the stack in place.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Llamada al diálogo para seguir el entreno o salir del entreno
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_2.this);
                // Detiene la animación del Gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detiene la animación del Gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        ImageView b = (ImageView) findViewById(R.id.continuar);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing continue while the countdown is running is ignored. It only acts after
                // pause, info, share, close or back has set isPaused.
                if (!isPaused) return;

                // Resets isPaused flag to indicate that this timer is no longer paused
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Inicia la animación del gif cuando vuelvas a entrenar
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer is built, so its first tick is not
                // treated as paused and cancelled straight away.
                isPaused = false;
                isCanceled = false;

                // Use the saved time remaining as the starting point for the countdown timer
                long timerCount = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer must be cancelled here because the flags were just cleared. If
                    // its next tick has not run since the pause, it would see both flags false and
                    // carry on counting next to the new timer.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timerCount, 100) {

                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // This uses the same divisor as the first timer, based on the full
                            // duration. A resumed bar therefore starts where it stopped rather
                            // than refilling. Resuming with 4500 ms left shows 45, not 100.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // This is the same whistle and voice handling as the first timer's
                        // onFinish. Both timers must be kept in step when either one is changed.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Like the first timer, this clears the task below so back from
                        // MainActivity2 does not return to the pause screen.
                        finishAffinity();
                    }
                }.start();
            }

        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Detiene la animación del Gif
                gifImageView.stopAnimation();
                // Pause does not check the current state. Pressing it again while already paused
                // only repeats the spoken cue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the pending countdown cancels on its next
                // tick and does not launch MainActivity2 on top of the new screen.
                isPaused = true;  // Pauses the timer
                isCanceled = true; // Cancels the timer
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Removes transition animation
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Right goes to the same screen the countdown would open, but it leaves the
                // earlier activities in place because it calls finish and not finishAffinity.
                isPaused = true;  // Pauses the timer
                isCanceled = true; // Cancels the timer
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Removes transition animation
                finish();
            }
        });

    }

    // Se ejecuta al entrenar
    @Override
    protected void onStart() {
        // The gif restarts every time the screen becomes visible again, for example after the info
        // or share screens, even though isPaused is still true. The countdown stays stopped until
        // continue is pressed.
        super.onStart();
        // Inicia la animación del gif cuando vuelvas a entrenar
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detiene la animación del Gif
        gifImageView.stopAnimation();
    }

    // Llamada al diálogo para seguir el entreno o salir del entreno desde la tecla del móvil
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_2.this);
        // Detiene la animación del Gif
        gifImageView.stopAnimation();
        // Back never closes the screen directly. It only opens the exit dialog and pauses, and
        // leaving goes through that dialog's exit button.
        isPaused = true;
    }

    /**
     * This is a helper that builds and shows the exit dialog. Close and continue both just dismiss
     * the dialog and leave the workout paused, while exit leaves the workout for the routine
     * screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside touch leaves the workout paused, the same as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar      = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir          = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar      = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The flag is set so a still-scheduled tick cancels the countdown instead of
                    // letting onFinish open the next exercise after leaving.
                    isCanceled = true;
                    // Salir de la rutina
                    dialog.dismiss();
                    // finish only schedules the close, so starting the routine screen on the next
                    // line still runs.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        //TODO: Remove test devices when publishing
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });

    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // If a tick or onFinish were still pending after destroy, this cancel keeps it from
        // opening MainActivity2 from a dead screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The null checks cover lifecycle calls if the banner view is absent from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /** Called when the user is done interacting with the activity. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused and resumed together with the activity and destroyed in
            // onDestroy, so it does not keep working while hidden.
            mBottomBanner.pause();
        }
    }

    /** Called after onPause(). */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

}
