/*
 * Runs a 40-second rest countdown between two exercises of a workout. It shows the next exercise's
 * title, animated GIF and picture, then opens the next exercise screen when the timer runs out.
 * The isPaused and isCanceled flags are shared by every button, the lifecycle callbacks and the
 * timer callbacks. Pausing only sets a flag, and the running timer cancels itself on its next
 * tick. Resuming builds a fresh timer from timeRemaining. Whistle and spoken cues play only when
 * the "pito" and "voz" preferences are on, and both default to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Registered as a test device on every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is set once in onCreate, and both timers also use it to
     * scale the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the rest. Any live timer checks it on each tick and
     * cancels itself, so the countdown stops within about 100 ms.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left by the arrows or the exit dialog. It keeps a timer's
     * onFinish from opening the next exercise a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count the timer reported before a pause. The play button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    String ejercicioName;
    /**
     * Name of the previous exercise, spoken when the left arrow goes back to it.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases= (ImageView)findViewById(R.id.buttonInfoClases);     // Boton de info
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the countdown actually stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel3(Pause_2.this);
            }
        });

        // The z02 strings belong to the previous exercise and the z15 strings to the upcoming one.
        // Both are shown or spoken on this screen.
        ejercicio0Name = getResources().getString(R.string.z02);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = (TextView)findViewById(R.id.titulo);   // Titulo de cada rutina
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);   // GIF con el ejercicio
        try {
            // Loads the whole GIF from assets into memory for the view. If the asset can't be
            // opened, the exception is swallowed and the screen keeps running without the
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView miniature = (ImageView) findViewById(R.id.ejer2);   // Ejercicios generales
        miniature.setImageResource(R.drawable.ic_ejercicios);
        miniature.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);   // Imagen de cada rutina
        image.setImageResource(R.drawable.clases_07);

        // Final local copies passed into the DetailActivityClases intent. They hold the values
        // assigned just above.
        final String titulo1 = ejercicioName;
        final String ejercicioDesc1 = ejercicioDesc;
        final String ejercicioGif1 = ejercicioGif;
        final String ejercicioVideo1 = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);  // Info de cada rutina
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1).putExtra("desc", ejercicioDesc1).putExtra("gif", ejercicioGif1).putExtra("video", ejercicioVideo1);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);    // Banner
        setUpBottomBanner();

        TextView textPausa= (TextView)findViewById(R.id.textPausa);      // Texto sobre descanso
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);       // Contador
        // 40 seconds, so the first timer runs for 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar empties in the opposite direction to its default
        // fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager(); // Voz
        // Must be initialised before any initQueue call made by the buttons or by onFinish below.
        ttsManager.init(this);

        long countdownDuration = duration * 1000;
        // Ticks every 100 ms. While neither flag is set, each tick updates the label, the bar and
        // timeRemaining.
        countDownTimer = new CountDownTimer(countdownDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division rounds down, so 39950 ms remaining shows "39".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Divides by duration × 10 = 400, mapping the remaining time onto 0–100. For
                    // example, 40000 ms gives 100 and 20000 ms gives 50.
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((currentProgress));
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // After a pause or a navigation away, the timer may still reach its end. This
                // guard stops it from playing cues or opening the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    final String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_2.this, MainActivity2.class);      // Nueva rutina
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from the next exercise does not return to this pause.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose1= (ImageView)findViewById(R.id.buttonClose);
        buttonClose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog by itself, so the reference is not
                // used afterwards. The countdown stays paused until play is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);  // Pregunta si quieres cerrar la rutina
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before leaving for the share chooser, so the rest does not run out while
                // the chooser is open.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView cont= (ImageView)findViewById(R.id.continuar);     // Boton play
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless paused. This keeps repeated taps from starting a second,
                // overlapping timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz",true)) {
                    String wei = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wei);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick value. For example, pausing at 20000 ms restarts a
                // 20000 ms timer.
                long countdownDuration = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer before replacing the reference, so at most one timer
                    // can finish and navigate.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Still divides by the full duration rather than the remaining time.
                            // For example, a restart at 20000 ms puts the bar back at 50 instead
                            // of refilling it.
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((currentProgress));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Same guards and end-of-rest steps as the first timer, so a resumed rest
                        // leads to the same next screen.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            final String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_2.this, MainActivity2.class);      // Nueva rutina
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }});

        ImageView pause= (ImageView)findViewById(R.id.pausa);     // Boton pausa
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }});

        ImageView left= (ImageView)findViewById(R.id.left);         // Boton rutina anterior
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sets both flags so that the running timer cancels itself and its onFinish cannot
                // also open MainActivity2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String ejercicio0Name1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name1);
                }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);      // Rutina anterior
                startActivity(i);
                overridePendingTransition(0, 0);
                // Plain finish, so only this pause screen is removed before MainActivity1 shows.
                finish();
            }
        });


        ImageView right= (ImageView)findViewById(R.id.right);   // Boton nueva rutina
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown. It speaks and opens the same next exercise the
                // timer would reach, and the flags stop the timer from doing it again.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);      // Nueva rutina
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible again. It restarts only the GIF; the
        // countdown still follows isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {                                          // Al pulsar el botón Back
        // Back does not leave right away. It opens the exit confirmation and pauses the countdown,
        // and play must be pressed to go on.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);  // Pregunta si quieres cerrar la rutina
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads a single ad into the bottom banner. The listener callbacks are left empty, so load and
     * close events change nothing here.
     */
    private void setUpBottomBanner() {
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
        // The null check covers the case where the banner view was not found in the layout. The ad
        // is resumed and paused together with the activity.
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
        // Stops the timer so its callbacks cannot touch views or start activities once this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }


    /**
     * Builds and shows a confirmation dialog straight from its constructor. There is no separate
     * show method, and no state is kept on the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable by back or an outside tap. Like the close and continue buttons, this only
            // dismisses the dialog and leaves the rest paused.
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog2.findViewById(R.id.buttonCerrar);   // Boton cerrar dialogo
            Button salir = dialog2.findViewById(R.id.buttonSalir);   // Boton cerrar rutina
            Button continuar = dialog2.findViewById(R.id.buttonContinuar);           // Boton ok
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the rest as cancelled before leaving, so the paused timer cannot later
                    // open the next exercise. It then returns to the Clase8ActivityNivel_3 screen.
                    isCanceled = true;
                    dialog2.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });


            dialog2.show();
        }
    }
}
