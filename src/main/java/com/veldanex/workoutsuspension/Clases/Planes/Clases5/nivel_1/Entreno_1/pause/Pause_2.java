/*
 * Runs a 45-second rest countdown between two exercises of a workout. The screen shows the
 * upcoming exercise's title and animated GIF. When time runs out it whistles, speaks the exercise
 * name and opens MainActivity2. The countdown is a CountDownTimer that ticks every 100 ms and
 * updates the seconds label, the progress bar and timeRemaining. The buttons pause, resume, skip
 * forward, go back or leave, and they coordinate only through the isPaused and isCanceled flags.
 * Resuming replaces the timer with a new one started from timeRemaining, and sound and speech
 * follow the "pito" and "voz" preferences, both defaulting to true.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.Clase5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.DialogInfoClases5Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_1.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener is registered in onCreate and shares the flags and fields declared in this class,
 * including those below onCreate.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Pause length in seconds, used as the divisor when turning remaining milliseconds into
     * progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Created and initialized in onCreate; every spoken cue goes through initQueue on it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Button Help Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and sets isPaused, which stops the countdown at its next tick;
        // only Continuar clears the flag again.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(Pause_2.this);
            }
        });

        // Ver Info
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //Set Title
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Cagar Gif Manual
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getApplicationContext().getAssets().open(ejercicioGif); //GIF in ASSETS
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Cambiar Gif y Color Iconos
        ImageView iconoEjercicios = findViewById(R.id.ejer2);
        iconoEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView iconoRutina = findViewById(R.id.image);
        iconoRutina.setImageResource(R.drawable.clases_05);

        //Contenedor para el Boton INFO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses the countdown before opening the detail screen, so the timer cannot advance to
        // MainActivity2 while the details are shown; extras use the keys "titulo", "desc", "gif"
        // and "video".
        LinearLayout buttonInfoEjer = findViewById(R.id.info);
        buttonInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned first, because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Dura Pause y Progress
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fixed "45" is parsed twice: duraPausa sets the timer length and duration the
        // progress divisor, so both come from the same string and stay equal.
        String auxDurPauSave = "45";

        int duraPausa = Integer.parseInt(auxDurPauSave);

        duration = Integer.parseInt(auxDurPauSave);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value empties the bar from the opposite
        // side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds to milliseconds: 45 * 1000 = 45000.
        long millisInFuture = duraPausa * 1000;

        // Kept in activeTimer so Continuar and onDestroy can cancel it.
        activeTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel work only through these flags. The pause and cancel buttons do
                // not stop the timer; it stops itself on its next tick, up to 100 ms later.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44950 ms shows "44".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is one percent of the total in milliseconds: with 45 s the
                    // divisor is 450, so 45000 ms gives 100, 22500 gives 50, and the value falls
                    // toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved on every running tick so Continuar can restart from here; it is not
                    // updated while paused.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detiene el temporizador cuando está pausado o cancelado
                }
            }

            @Override
            public void onFinish() {
                // Does nothing if the user paused or left, so there is no whistle and no launch of
                // MainActivity2 then.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textINI = ejercicioName;

                    ttsManager.initQueue(textINI);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);         //Quitar Animaciones despues de finalizar
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity2 does not return here.
                finishAffinity();
            }
        };
        activeTimer.start();


        // Cerrar Rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and asks for confirmation; dismissing the dialog leaves isPaused set, so
                // the countdown resumes only through Continuar.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown, then sends a plain-text store link through the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Boton Next - "Continuar"
        ImageView buttonNext = findViewById(R.id.continuar);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so a second timer is never started next to a
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textINI = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(textINI);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Reanuda el temporizador desde el último tiempo registrado

                if (activeTimer != null) {
                    // The old timer may still be scheduled if its next tick has not yet seen the
                    // flag, so it is cancelled explicitly.
                    activeTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the last saved
                // remaining time instead of 45000 ms; for example, paused at 30400 ms it resumes
                // at 30400 ms.
                activeTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detiene el temporizador cuando está pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textINI = ejercicioName;

                            ttsManager.initQueue(textINI);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //Quitar Animaciones despues de finalizar
                        finishAffinity();
                    }
                };
                activeTimer.start();
            }
        });

        //Boton Pausar
        ImageView buttonPauseTime = findViewById(R.id.pausa);
        buttonPauseTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag: the running timer cancels itself on its next tick, and
                // timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Boton Left - Ejercicio Anterior
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled stops the running timer on its next tick, so its onFinish
                // cannot open MainActivity2 after the user has already left this screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name is announced, not the upcoming one.
                    String textMAIN = ejercicio0Name;
                    ttsManager.initQueue(textMAIN);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);         //Quitar Animaciones despues de finalizar
                // finish() closes only this screen, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        //Boton Right - Saltar Ejercicio
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left button: the old timer is cancelled so it does not start
                // MainActivity2 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textINI = ejercicioName;

                    ttsManager.initQueue(textINI);
                }

                // Skipping goes straight to MainActivity2 without the whistle, speaking the next
                // exercise name only if voice is on.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //Quitar Animaciones despues de finalizar
                finish();
            }
        });
    }

    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Both flags are read by every tick and by onFinish; isCanceled is set when the user leaves
     * this screen, and Continuar clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer activeTimer;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused, so the
        // animation can run while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the countdown and asks through the exit dialog.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //  ------------------------------- BANNER -------------------------------------------
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private void setUpBottomBanner() {
        // Builds one ad request with the test device registered and loads it into the bottom
        // banner; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's resume and pause to the banner, as the ads library expects.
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
        // Cancels the timer so it stops running once the activity is destroyed.
        if (activeTimer != null) {
            activeTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //----------------------------------------------- DIALOGO "CERRAR RUTINA"---------------------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled so a pending tick or onFinish does nothing,
                    // then closes this screen and opens Clase5Nivel1Entreno1.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_2.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno1.class));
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
}
