/*
 * Runs a 50-second rest countdown before the next exercise. During the rest it shows that
 * exercise's title and an animated GIF read from assets, plus a reversed progress bar and a
 * seconds counter fed by a CountDownTimer that ticks every 100 ms. Every button handler and timer
 * callback shares the isPaused and isCanceled flags: stopping only sets a flag, and the
 * "continuar" button starts a new timer from timeRemaining. When the countdown ends, the whistle
 * and spoken name play according to the "pito" and "voz" preferences, and the screen opens
 * MainActivity3 and closes the whole task with finishAffinity; the arrow buttons jump to
 * MainActivity2 or MainActivity3 at once.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.Clase5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.DialogInfoClases5Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_9.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    //Audio
    private SharedPreferences sharedPref;

    //Ejercicio
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Set up in onCreate before any timer starts, so every handler that queues speech can use it.
     */
    private TTSManager ttsManager = null;

    //Entrenamiento
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good (arrows or the exit button in the close dialog),
     * so a timer still running cancels itself and its onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it is the start value for the timer
     * made on resume.
     */
    private long timeRemaining = 0;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    //DatosEjercicio

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*CAPTURAR ORIENTACION DE LA PANTALLA*/
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the info dialog pauses the countdown, and it stays paused after the
                // dialog closes until "continuar" is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno9(Pause_3.this);
            }
        });

        //DatosEjercicio
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        ejer11 =  findViewById(R.id.ejer11);
        ejer12 =  findViewById(R.id.ejer12);
        ejer13 =  findViewById(R.id.ejer13);
        ejer14 =  findViewById(R.id.ejer14);
        ejer15 =  findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; on an IOException the GIF is left
        // blank but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioException) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView immg = findViewById(R.id.image);
        immg.setImageResource(R.drawable.clases_b_05);

        // Final local copies are what the click listener below captures and puts into the detail
        // intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases gets the exercise data as the extras "titulo", "desc",
                // "gif" and "video"; this screen stays paused underneath it.
                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /**-------------------Audio y Tts---------------------**/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /**-------------------Ejercicio---------------------**/
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction, so the bar visibly drains as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 s × 1000 = 50000 ms, which is the first timer's total length.
        long mil = duration*1000;

        // Pausing or leaving only sets flags, and the next tick sees them and cancels from inside,
        // so stopping can lag by up to one 100 ms tick.
        countDownTimer = new CountDownTimer(mil, 100) {
            public void onTick(long millisUntilFinished) {
                // Time and progress update only while the run is active; otherwise the timer
                // cancels itself from inside its own tick.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 49999 ms → "49".
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration × 10 = 500, so 50000 ms → 100, 25000 ms → 50 and 400
                    // ms → 0; the value scales with the time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            public void onFinish() {
                // If the run was paused or left right at the end, the finish is ignored, so no
                // sound is played and no navigation happens.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    final String ejercicioNameTTs = ejercicioName;
                    ttsManager.initQueue(ejercicioNameTTs);

                }

                progressBar.setProgress(0);
                // Goes on to the exercise screen, with no transition animation, and finishAffinity
                // clears the activities beneath it from the task.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        /**-------------------CERRAR---------------------**/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the instance is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                // Opening the close dialog pauses the countdown, and dismissing it without exiting
                // leaves it paused.
                isPaused = true;
            }
        });

        /**-------------------COMPARTIR---------------------**/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser covers the screen.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        /**-------------------CONTINUAR---------------------**/
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when paused, so tapping it during a live countdown never starts a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String vamos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vamos);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared as well as isPaused, so the new timer's ticks are not
                // stopped by an old flag.
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancelling the old timer here stops it from running alongside the new one in
                    // case it has not yet cancelled itself on a tick.
                    countDownTimer.cancel();
                }
                // Resuming starts a new timer from the last saved timeRemaining; the earlier one
                // is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress uses the full duration as its base, so a resumed bar
                            // continues from where it stopped instead of starting again from full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Has the same guard and ending as the first timer's onFinish; a change to
                        // one ending should be made to the other.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioNameTTs = ejercicioName;
                            ttsManager.initQueue(ejercicioNameTTs);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /**------------------Pausa-------------------------**/

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // and timeRemaining keeps the value from the tick before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });



        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops on its next tick and its onFinish
                // cannot also open a screen after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks ejercicio0Name, the trx_15 string, rather than the name shown on this
                    // screen.
                    final String ejercicio0NameTTs = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0NameTTs);

                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this activity is removed
                // from the back stack.
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to MainActivity3, speaking the
                // name of the exercise shown here.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String ejercicioNameTTs = ejercicioName;
                    ttsManager.initQueue(ejercicioNameTTs);

                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    /*Iniciar Gif cuando la actividad esta visible*/
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts only the GIF; a run paused before leaving stays paused, because isPaused is
        // unchanged.
        gifImageView.startAnimation();
    }

    /*Detener Gif cuando la actividad no esta visible*/
    @Override
    protected void onStop(){
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown itself keeps running unless a
        // flag was set.
        gifImageView.stopAnimation();
    }

    /*Detener Gif cuando se presiona el botón atrás*/
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit confirmation as the close button
        // and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**------------------Dialogo cerrar rutina-------------------------**/
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, a back press or an outside tap dismisses it like
            // the two stay buttons and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and "continuar" button only dismiss; the user must resume with the
            // activity's own "continuar" button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any timer still running cancel itself, and its onFinish
                    // does nothing, before the workout overview screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno9.class));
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

    /**
     * Builds an ad request that includes a test device ID and loads it into the bottom banner; the
     * listener set after the load has empty callbacks.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The null checks guard the banner calls in these lifecycle methods in case the banner was
        // not found.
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
        // Cancelling here keeps the timer from running callbacks that update views or start
        // activities after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
