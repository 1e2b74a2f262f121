/*
 * Runs a 45-second rest countdown before the next exercise of a routine: it shows that exercise's
 * name, looping GIF and a link to its detail screen, then opens MainActivity15 when time runs out.
 * The handlers share the isPaused, isCanceled and timeRemaining fields. Info, share, close, pause
 * and back set isPaused, so the running timer cancels itself on its next tick, and Continue builds
 * a new timer from the last saved timeRemaining. The arrow buttons set both flags and jump to
 * MainActivity14 or MainActivity15, and the exit dialog's leave button returns to
 * Clase6Nivel1Entreno1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * Rest length in seconds, fixed at 45 in onCreate; it is also the base of the progress
     * divisor, duration * 10 milliseconds per percent.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, share, close, pause, arrow and back handlers; each timer checks it on every
     * tick and in onFinish, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrow buttons and the exit dialog's leave button so the countdown stays stopped;
     * Continue resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue restarts from this value, and
     * it stays 0 until a first such tick stores a value.
     */
    private long timeRemaining = 0;
    /**
     * Texts and asset names for the exercise that follows this rest; ejercicio0Name is spoken
     * instead when the left arrow goes back.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown before the info dialog
                // opens, and it stays halted after the dialog closes until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(Pause_15.this);
            }
        });

        // z43 names the previous exercise and z75 the upcoming one; the GIF name is an asset path,
        // and the video string is only forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ///////////////////////// Gif /////////////////////////////
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened or read, the exception is swallowed and the view shows no animation.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints the step icon with id ejer15 red so the step strip marks this rest as the current
        // position in the routine.
        ImageView imageView = findViewById(R.id.ejer15);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView ejercicioEntrenar = findViewById(R.id.image);
        ejercicioEntrenar.setImageResource(R.drawable.clases_06);

        // Final copies of the exercise data, captured by the info listener below and sent as
        // intent extras.
        final String titulo2= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout parentInfo;
        parentInfo = findViewById(R.id.info);
        // Abrir el detalle del ejercicio
        parentInfo.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before opening the detail screen; on return, onStart
                // restarts the GIF, but the timer stays stopped until Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //إعلان أسفل الصفحة
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the bottom ad now; onResume, onPause and onDestroy later forward the activity
        // lifecycle to the same banner.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 45-second rest; the progress bar is rotated 180 degrees, so its fill is drawn
        // mirrored as it drains.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so the product is computed as int before widening to long: 45 * 1000
        // = 45000 ms, counted down in 100 ms ticks.
        long millisTotal = duration * 1000 ; // convertir segundos en milisengundos

        countDownTimer = new CountDownTimer(millisTotal, 100) // inicializar nueva cuenta atras con intervalos de 100
        {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets a flag, and the
                // next tick (within 100 ms) cancels the timer itself. Once cancelled, onFinish
                // does not run, so the next screen never opens.
                if (isPaused || isCanceled) //si se pausa o cancela:
                {
                    cancel();
                } else { //de lo contrario:
                    // Whole seconds by truncation: 44950 ms shows 44, and anything under 1000 ms
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the full rest: millisUntilFinished / (duration * 10), e.g. 45000
                    // / 450 = 100 at the start and 22500 / 450 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10)); //obtener el progreso actual
                    progressBar.setProgress(progress); //establecer progreso actual

                    // Saved only on unpaused ticks, so after a pause it holds the value from the
                    // last tick before the flag was seen.
                    timeRemaining = millisUntilFinished; //Guardar tiempo que queda
                }
            }

            @Override
            public void onFinish() //qué haremos al finalizar la cuenta atrás:
            {
                // A pause or cancel that lands just before the end still blocks the whistle, the
                // speech and the screen change.
                if (isPaused || isCanceled) return;
                // The whistle plays unless the "pito" preference is false; a missing key counts as
                // true, and the "voz" check works the same way.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0); //establecer progreso en 0
                // overridePendingTransition(0, 0) turns off the switch animation; finishAffinity
                // closes this activity and the activities below it in the task that share its
                // affinity, while the arrow buttons only call finish.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start(); //comenzar cuenta atrás

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the dialog's Cerrar and Continuar buttons only
                // dismiss it, so the countdown resumes only through this screen's Continue button.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the rest the same way, then opens a chooser to send a plain-text
                // store link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"
                );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                String text;
                // When "voz" is on, announces the resume before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false; //establecer que no está pausado
                isCanceled = false; //establecer que no está cancelado

                // If the pause came before any unpaused tick, this is still 0, and the new timer
                // starts from zero.
                long millisRestantes = timeRemaining;
                // isPaused is already false at this point, so an old timer that has not ticked
                // since the pause would start running again; cancelling it first leaves only the
                // new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisRestantes, 100) // inicializar nueva cuenta atras con el tiempo restante e intervalos de 100
                {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) //si se pausa o cancela:
                        {
                            cancel();
                        } else { //de lo contrario:
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); //mostrar el tiempo que queda en segundos
                            // Still divides by the full 45-second length, so resuming at 20000 ms
                            // shows 20000 / 450 = 44 percent, continuing where the bar stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10)); //obtener el progreso actual
                            progressBar.setProgress(progress); //establecer progreso actual

                            timeRemaining = millisUntilFinished; //Guardar tiempo que queda
                        }
                    }

                    @Override
                    public void onFinish() //qué haremos al finalizar la cuenta atrás:
                    {
                        // Same guard as the first timer's onFinish, since a pause can land again
                        // during the resumed countdown.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        String text;
                        text = ejercicioName;
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0); //establecer progreso en 0
                        // Same hand-off as the first timer: open MainActivity15 without animation
                        // and clear this activity's affinity stack.
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); //comenzar cuenta atrás

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value for Continue.
                gifImageView.stopAnimation();
                isPaused = true; // Poner en pausa y la cuenta atrás parará
                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and block its onFinish, so it cannot open
                // MainActivity15 after this screen has moved back to MainActivity14.
                isPaused = true; // Poner en pausa y la cuenta atrás parará
                isCanceled = true; // Cancelar y la cuenta atrás parará

                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow speaks the previous exercise's name, matching the screen it
                    // opens.
                    text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity closes, unlike the finishAffinity used when the countdown
                // ends.
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flags keep the still-scheduled timer from opening MainActivity15 a second
                // time after this handler has opened it.
                isPaused = true; // Poner en pausa y la cuenta atrás parará
                isCanceled = true; // Cancelar y la cuenta atrás parará

                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops whenever the screen is hidden; the countdown is not affected here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device and loads it into the banner;
        // both listener callbacks are empty.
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
        // Cancels whichever timer is current, the first one or one made by Continue, so it stops
        // with the activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // The constructor builds and shows the dialog itself, so callers create it only for
            // that effect; it is cancelable, so touching outside or pressing back also dismisses
            // it without resuming.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isPaused is already true from the caller, and isCanceled is added before
                    // this screen closes and the routine overview Clase6Nivel1Entreno1 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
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
