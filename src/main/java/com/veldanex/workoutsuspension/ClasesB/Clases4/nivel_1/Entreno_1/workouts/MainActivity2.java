/*
 * Runs one timed exercise step of a suspension-training routine: it shows the exercise title and
 * animated GIF, then counts down 35 seconds on a text timer and a progress bar. The pause button,
 * the info and share buttons, the close dialog and the back button only set isPaused. The
 * countdown timer sees that flag on its next tick and cancels itself, and the continue button
 * starts a new timer from timeRemaining. Previous, next, or the end of the countdown speaks a cue
 * when the "voz" preference is on, opens a pause screen and finishes this activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Set once in onCreate; the voice cues use ejercicioName when going back and ejercicioNext
     * when going forward or finishing.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext ;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * True while the countdown is halted and can be resumed by the continue button, which is the
     * only place that clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer ct;
    /**
     * Set when leaving the step (previous, next, or exit from the close dialog) so any live timer
     * stops updating views and skips onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView abrirDialogInfoClases= findViewById(R.id.buttonInfoClases);
        abrirDialogInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener GIF
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel1Entreno1 dialogInfoClases=new DialogInfoClases4Nivel1Entreno1(MainActivity2.this);
            }
        });


        // Name and description are both read from the same string resource here.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        ejercicioNext = getResources().getString(R.string.trx_02);

        //Mostrar imagen del nivel
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        // Mostrar titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Mostrar imagen ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if the
            // asset cannot be opened, the view is simply left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them and pass them as
        // extras to the detail screen.
        final String tituloEjercicio = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Imagen alternativa
        ImageView imagen2 = (ImageView) findViewById(R.id.ejer2);
        imagen2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout infoClases = (LinearLayout) findViewById(R.id.info);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener GIF
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", tituloEjercicio);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Preferences read later: "voz" turns spoken cues on and "pito" turns on the whistle, and
        // both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);
        // Step length in seconds; it gives both the total time (35 * 1000 = 35000 ms) and the
        // progress divisor (35 * 10 = 350).
        duration = Integer.parseInt("35");

        //AdMob Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuarImg = findViewById(R.id.continuar);
        continuarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the timer is running does nothing, so only a paused countdown is
                // restarted.
                if (!isPaused) return;
                //Iniciar GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never write to
                // the same timer text and progress bar.
                if (ct != null) {
                    ct.cancel();
                }
                // Iniciar programador
                ct = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((progress));
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A timer that sees the pause or cancel flag stops itself here, so
                            // pausing takes effect within one 100 ms tick.
                            cancel();
                        }

                    }

                    public void onFinish() {
                    // Guard so a paused or left step never jumps ahead to the pause screen.
                    if (isPaused || isCanceled) return;
                    onCountdownFinish();
                    }
                }.start();
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // Safe to use here because ttsManager is created later in onCreate, before any
                    // click can be handled.
                    ttsManager.initQueue(weiter);
                }

            }
        });


        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop GIF
                gifImageView.stopAnimation();
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // No timer is cancelled directly; the running timer notices this flag on its next
                // tick and stops itself.
                isPaused = true;
            }
        });


        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the timer still counting in the
                // background cannot fire onCountdownFinish and open a second screen.
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Going back announces the current exercise name, while going forward
                    // announces the next one.
                    ttsManager.initQueue(pausa + name);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                // Passing 0, 0 removes the switch animation, so the move to the pause screen
                // happens at once.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the helper builds and shows the dialog at once; the returned object
                // is not needed afterwards.
                DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity2.this);

                //Detener GIF
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView compartir= (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text share of the app's store page; the
                // countdown stays paused until continue is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, so every voice cue triggered by a tick or a click
        // finds it set up.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // tiempo de cuenta regresiva en milisegundos
        long tiempoCuentaRegresiva = (duration * 1000);

        // iniciar programador
        ct = new CountDownTimer(tiempoCuentaRegresiva, 100) {
            // Timer text shows whole seconds (for example 12900 ms gives "12"), and progress runs
            // from 100 at 35000 ms down to 0, since millisUntilFinished / 350 truncates toward
            // zero.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((progress));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the activity becomes visible, and onStop halts it when it
        // is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and the countdown is paused while the
        // user decides.
        DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity2.this);

        //Detener GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a countdown ends unpaused and uncanceled. It clears the bar, may whistle and
     * announce the next exercise, then moves on to the same pause screen as the next button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // sonido pausa
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // voz
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {
        // The request marks DEVICE_ID as a test device before loading the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();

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
        // The banner is resumed and paused with the activity; the null checks cover calls made
        // before onCreate has found the view.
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
        // The timer is cancelled on destroy so no tick touches views of a finished activity.
        if (ct != null) {
            ct.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * A modal exit confirmation built entirely in its constructor, which works on the outer
     * activity's isCanceled flag and task.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // buttonSalir leaves the routine, while buttonContinuar only closes the dialog.
            Button buttonSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing, so a timer tick still queued cannot call
                    // onCountdownFinish and start the pause screen after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes every activity in this task, and the routine overview
                    // screen is then started fresh in place of the workout stack.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays halted until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
