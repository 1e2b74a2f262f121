/*
 * Runs a 40-second rest countdown before the next exercise in a workout sequence. It shows the
 * upcoming exercise's title, GIF and detail link, updates a timer label and a progress bar every
 * 100 ms, and when time runs out it can whistle and speak the exercise name, then opens
 * MainActivity14 and finishes the activities below it in the task. The isPaused and isCanceled
 * flags are shared by every button handler and both countdown callbacks: setting either one makes
 * the running timer cancel itself on its next tick, and the continue button builds a fresh timer
 * from timeRemaining. The left and right buttons jump straight to MainActivity13 or
 * MainActivity14, and the close dialog can return to Clase12Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Clases12.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds. It sets the total milliseconds and is also the divisor base
     * for the progress value, including after a resume.
     */
    private int duration;
    /**
     * ejercicio0Name is only spoken by the left button. The other four strings describe the
     * current exercise and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Set by the pause, info, equipment, share, close and back actions, and cleared only by the
     * continue button. While true, ticks cancel the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, exit). The continue button clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.z69);

        //EJERCICIO ACTUAL
        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";

        //TITULO EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array. On an IOException the view stays empty
        // and the rest of the screen still sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //REPETICIONES FASES
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red, keeping its shape.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN FASES
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        //INFORMACION EJERCICIO
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Halts the countdown while the detail screen is open. The user restarts it with
                // the continue button on return.
                isPaused = true;

                Intent abrirDetalleActivity = new Intent(Pause_14.this, DetailActivityClases.class);
                abrirDetalleActivity.putExtra("titulo", titulo2);
                abrirDetalleActivity.putExtra("desc", desc);
                abrirDetalleActivity.putExtra("gif", gif);
                abrirDetalleActivity.putExtra("video", video);
                startActivity(abrirDetalleActivity);
            }
        });

        //ANUNCIOS
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TEXT PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIMER
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int milisegundos = duration * 1000;

        //INFO EQUIPMENT
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. Setting isPaused first keeps the countdown
                // from running behind it.
                new DialogInfoClases12NoEquip(Pause_14.this);
            }
        });

        //CuentaAtras
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            public void onTick(long millisUntilFinished) {

                // This is where a pause takes effect: the timer cancels itself from inside its own
                // tick rather than from the button handlers.
                if(isPaused || isCanceled){

                    cancel();
                } else {

                    // Integer division truncates, so 12999 ms shows "12".
                    textView.setText("" + millisUntilFinished / 1000);

                    int progreso;

                    // Determine progress according to millisUntilFinished and duration
                    progreso = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progreso);

                    // This is only updated on active ticks, so after a pause it holds the value
                    // last shown on screen.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Keeps a paused or abandoned countdown from sounding or moving on to the next
                // screen.
                if (isPaused || isCanceled) return;
                // The whistle and voice settings both default to true when the keys have never
                // been saved.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String freeText = ejercicioName;
                    ttsManager.initQueue(freeText);
                }

                progressBar.setProgress(0);

                Intent continuar = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                // Finishes this screen and the activities below it with the same affinity, so back
                // from MainActivity14 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog leaves isPaused set after it is dismissed, so the countdown stays
                // halted until continue is pressed.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent compartirIntent = new Intent(Intent.ACTION_SEND);
                compartirIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                compartirIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(compartirIntent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so pressing it never starts a second
                // timer alongside the first.
                if (!isPaused) return;
                //Si está seleccionado en ajustes el toggle de voz se reproducirá
                if (sharedPref.getBoolean("voz", true)){
                    String freeText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(freeText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the last active tick. For example, a pause at 23400 ms restarts a
                // 23400 ms countdown.
                long millisUntilFinished = timeRemaining;

                // Drops the old timer before the field is replaced, so only one instance is
                // referenced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //CuentaAtras
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        } else {

                            textView.setText("" + millisUntilFinished / 1000);

                            int progreso;

                            // Determine progress according to millisUntilFinished and duration
                            progreso = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same completion steps as the first countdown, so finishing after a
                        // resume behaves the same as finishing without one.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String freeText = ejercicioName;
                            ttsManager.initQueue(freeText);
                        }

                        progressBar.setProgress(0);

                        Intent abrirVistaStart = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(abrirVistaStart);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Si está seleccionado en ajustes el toggle de voz se reproducirá
                gifImageView.stopAnimation();
                // The timer is not cancelled here; the next tick sees isPaused and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String freeText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(freeText);
                }
            }
        });

        //BOTON IZQUIERDA
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the countdown before navigating away, so its onFinish cannot
                // also start MainActivity14.
                isPaused = true;
                isCanceled = true;

                //Si está seleccionado en ajustes el toggle de voz se reproducirá
                if (sharedPref.getBoolean("voz", true)){
                    // Announces the previous exercise, because this button opens MainActivity13.
                    String freeText = ejercicio0Name;
                    ttsManager.initQueue(freeText);
                }

                Intent abrirVistaStart = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(abrirVistaStart);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, this finishes only the current screen.
                finish();
            }
        });

        //BOTON DERECHA
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and opens the next exercise immediately,
                // speaking its name the same way the timer's onFinish does.
                isCanceled = true;

                //Si está seleccionado en ajustes el toggle de voz se reproducirá
                if (sharedPref.getBoolean("voz", true)){
                    String freeText = ejercicioName;
                    ttsManager.initQueue(freeText);
                }

                Intent abrirVistaStart = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(abrirVistaStart);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving, and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless, cancelable dialog as soon as it is constructed. Only the exit
     * button leaves the workout; the other two only dismiss.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button cancelar =  dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown waits for the continue
                    // button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown abandoned so no later tick or onFinish moves to the next
                    // exercise after this screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent cerrar = new Intent(getApplicationContext(), Clase12Activity.class);
                    startActivity(cerrar);
                }
            });
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner once, when the activity is created. The listener's callbacks take no
     * action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity's lifecycle.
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
        // Stops the timer when the activity is destroyed, so no further ticks run against its
        // views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
