/*
 * Runs a 55-second rest countdown before the next exercise of a routine, showing that exercise's
 * name and looping GIF, then opens the next exercise screen when time runs out. A CountDownTimer
 * ticks every 100 ms and updates a seconds counter and a progress bar. The buttons set the shared
 * flags isPaused and isCanceled; a running timer cancels itself on its next tick once either flag
 * is set, and its onFinish then does nothing. The play button builds a new timer from
 * timeRemaining, the last value a tick stored. Arrow buttons jump to the neighbouring exercise
 * screens, close and back open an exit dialog, and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_5.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the upcoming exercise
     * and are passed to the detail screen; ejercicio0Name is only spoken when the left arrow is
     * pressed.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    /**
     * Rest length in seconds. The progress formula divides by duration * 10, so changing this
     * value rescales the bar as well.
     */
    private int duration;

    private ProgressBar progressBar;

    private TextView textView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * isPaused is set by every button that covers or leaves the countdown, and only the play
     * button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * isCanceled marks that the screen is being left, so a pending onFinish must not navigate.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished a tick saw, and play restarts from it. It stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the timer cancel itself on its next
                // tick. The dialog object is not kept because its constructor builds and shows it.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases5Nivel2Entreno5 dialogo = new DialogInfoClases5Nivel2Entreno5(Pause_9.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        // El nombre del ejercicio
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;

        // Reads the whole GIF asset into memory before handing it to the view. On IOException the
        // view is left without an image and setup continues.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the drawable's colours with the solid tint while keeping its shape.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        // These final copies let the anonymous listener below capture the values, which it sends
        // under the keys titulo, desc, gif and video.
        final String titu= ejercicioName;
        final String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        // Boton para abrir la informacion sobre el ejer actual
        LinearLayout botoninfo = (LinearLayout) findViewById(R.id.info);
        botoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_9.this , DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Texto pausa
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown lasts 55 seconds.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees mirrors it, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager= new TTSManager();
        ttsManager.init(this);

        // 55 * 1000 gives 55000 ms, well inside int range before widening to long.
        long durationInMillis = duration * 1000;
        // Ticks every 100 ms so the bar moves smoothly. The counter shows whole seconds by integer
        // division, so 54999 ms displays as 54.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcula el progreso y actualiza la ProgressBar
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    // progress is the remaining ms divided by duration * 10, which is 550 for 55
                    // s. So 55000 ms gives 100, 27500 gives 50 and 549 gives 0, and the bar runs
                    // from 100 down to 0.
                    progressBar.setProgress(progress);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here ends this timer for good, so after a pause the countdown
                    // continues only when play creates a new timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or after leaving the screen must not open
                // the next exercise.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences count as enabled when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak= ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it that
                // share its affinity, so going back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        // Boton para cerrar plan
        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog. The countdown stops on its next tick and stays stopped if
                // the dialog is dismissed, until play is pressed.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // Boton para compartir app
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares a plain-text store listing for this app's package through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Boton para reproducir
        ImageView reproducir = (ImageView)findViewById(R.id.continuar);
        reproducir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play is ignored unless paused, which keeps a second timer from being started
                // over one that is still running.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                // Resumes from the stored remainder. If the pause came before any tick ran, this
                // is 0.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers can never tick and finish together.
                    countDownTimer.cancel();
                }
                // This body repeats the first timer's logic, so any change to tick or finish
                // handling must be made in both places.
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton para hacer pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView flecha_left = (ImageView)findViewById(R.id.left);
        flecha_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the current timer and keeps its onFinish from opening
                // MainActivity9 after this screen has been left.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioWeiter= ejercicio0Name;
                    ttsManager.initQueue(ejercicioWeiter);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes before the
                // previous exercise opens.
                finish();
            }
        });

        ImageView flecha_right = (ImageView)findViewById(R.id.right);
        flecha_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                // Same flag handling as the left arrow. Here the next exercise's name is spoken
                // and MainActivity9 is opened without waiting for the countdown.
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioWeiter= ejercicioName;
                    ttsManager.initQueue(ejercicioWeiter);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the activity becomes visible, even while the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Resetear onBackPressed para que nos muestre un dialogo
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // super is not called, so the system back action never closes the screen directly and
        // always shows the exit dialog instead.
        DialogCerrarRutina dialogo = new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Cuadro de dialogo
    private class DialogCerrarRutina {
        /**
         * The dialog is built, wired and shown entirely inside the constructor, so callers only
         * need to instantiate the class.
         */
        private DialogCerrarRutina(){
            final Dialog dialog = new Dialog(Pause_9.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside touch dismisses it while
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a pending onFinish from navigating. This screen then
                    // finishes and the routine screen Clase5Nivel2Entreno5 is opened.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel2Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    // A) CONTROL DE LA ACTIVITY     3) ADMOB

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device. The listener is attached after loadAd
        // and has empty callbacks.
        AdRequest adRequest= new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The null checks guard the ad calls in case the banner was never found in the layout.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling the timer keeps its callbacks from touching views or starting activities
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
