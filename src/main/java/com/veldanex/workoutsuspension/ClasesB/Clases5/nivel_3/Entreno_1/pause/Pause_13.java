/*
 * Runs a 35-second rest countdown before the next suspension exercise: it plays an exercise GIF
 * from assets, counts down on a progress bar and a timer text, and at zero whistles and/or speaks
 * the exercise name, then opens MainActivity13 and clears the task. Pausing actions (info, detail,
 * share, close, back, pause) only stop the GIF and set isPaused. The running CountDownTimer sees
 * that flag on its next 100 ms tick, cancels itself and keeps timeRemaining. Continue starts a
 * fresh timer from timeRemaining, while left and right also set isCanceled and jump to the
 * previous or next screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.Clase5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.DialogInfoClases5Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Its animation is stopped by every pausing action, restarted by continue, and also restarted
     * in onStart whatever isPaused says.
     */
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * ejercicio0Name is spoken only when going back to MainActivity12; the other fields are
     * spoken, shown or passed to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Shared between the listeners and the timers; it is set true by any pausing action and set
     * false only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, which leave this screen; continue clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused, so a resumed timer starts from
     * that value (at most about 100 ms behind the moment of pausing).
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //CUADRO DE DIALOGOS CON VENTANAS FLOTANTES QUE MUESTRA LA INFO
        ImageView mButtonInfoClases = findViewById(R.id.buttonInfoClases);
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info dialog does not resume anything itself; the timer stays paused until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel3Entreno1(Pause_13.this);
            }
        });

        // ejercicioName doubles as the text spoken when the countdown ends and when moving
        // forward.
        ejercicio0Name = getResources().getString(R.string.trx_10);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        textView = (TextView) findViewById(R.id.titulo);
        textView.setText(ejercicioName);

        //VISIBILIZAR LOS GIF EN LA VISTA DE LA APP
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // If the asset cannot be opened or read, the exception is swallowed and the view is
            // left without frames while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        ImageView pos = (ImageView) findViewById(R.id.ejer13);
        pos.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the drawable's shape and fills it with the red colour.
        pos.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);


        //DECRIPCION DE CADA EJERCICIO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //STOP USAGE OF VIEWS
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video id as
                // string extras.
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Must be assigned before setUpBottomBanner, which loads the ad into this view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textView6 = (TextView) findViewById(R.id.textPausa);
        textView6.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed once into seconds; every timer and the progress formula depend on this value.
        String durat = "35";
        duration = Integer.parseInt(durat);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar appears to drain in the opposite direction.
        progressBar.setRotation(180);
        // Reuses the textView field for the timer text, so from here on every tick writes to the
        // timer view and not the title.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts because onFinish and the buttons queue speech on it.
        ttsManager.init(this);

        //TIEMPO DEL TIMER PAUSA
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // Each timer checks the flags on its own tick and cancels itself, so every way of
                // pausing only sets flags.
                if (isPaused || isCanceled){
                    // The timer cannot be resumed; continue creates a new one from timeRemaining.
                    cancel();
                }
                else
                {
                    // Integer division truncates, so 34999 ms shows 34.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration times 10 maps the remaining time to 0 to 100: 35000 /
                    // 350 = 100, 17500 / 350 = 50.
                    int progre = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progre);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // Guards against a timer that reached zero after a pause or a navigation, so it
                // does not also open the next exercise.
                if (isPaused || isCanceled) return;

                // Both the whistle key "pito" and the voice key "voz" default to true when never
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike left and right, which only finish this activity, the natural end clears
                // every activity of the task.
                finishAffinity();

            }
        }.start();

        // AL CLICAR CERRAR LA RUTINA
        ImageView imageView3 = findViewById(R.id.buttonClose);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is only shown here; exiting the routine is decided by its buttons.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imageView4 = (ImageView) findViewById(R.id.buttonShare);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //STOP USAGE OF VIEWS
                gifImageView.stopAnimation();
                // Sharing also pauses; returning from the chooser needs continue to restart the
                // countdown.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //AL CLICAR CONTINUAR
        ImageView imageView6 = findViewById(R.id.continuar);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused first, so repeated taps cannot start extra
                // timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //AL HABERMONOS PAUSADO -> RETOMAMOS CON EL TIEMPO QUE NOS QUEDABA
                long timeRemainingTmp = timeRemaining;

                if (countDownTimer != null) {
                    // Needed when pause and continue both fall within one 100 ms tick: isPaused is
                    // already false again, so the old timer would never see it and would keep
                    // running next to the new one.
                    countDownTimer.cancel();
                }
                // Resuming builds a new timer; the old one is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemainingTmp, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else
                        {
                            textView.setText("" + millisUntilFinished / 1000);

                            // Still divides by the full duration, so the bar continues from where
                            // it stopped instead of refilling.
                            int progre = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progre);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end sequence as the first timer: sound, speech, then MainActivity13 and
                    // finishAffinity.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        //AL CLICAR BOTON PAUSA
        ImageView imageView7 = findViewById(R.id.pausa);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only flags the pause; the timer text and bar stay frozen from the last tick
                // until continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //AL CLICAR IR AL EJERCICIO ANTERIOR
        ImageView imageView8 = findViewById(R.id.left);
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set as well so the timer cannot finish and navigate while this
                // screen is closing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Going back announces the previous exercise name, not the current one.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //AL CLICAR IR AL SIGUIENTE EJERCICIO
        ImageView imageView9 = findViewById(R.id.right);
        imageView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skips the rest of the countdown and opens the same screen the countdown would
                // open, but without clearing the task.
                finish();

            }
        });

    }

    //VISIBILIZAR LOS GIF EN LA VISTA DE LA APP
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //CON EL BOTON CERRAR DEL CELULAR
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it pauses and asks through the same dialog as the
        // close button.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and finish this activity; the constructor
     * builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close button, leaving the
            // timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //COMPRUEBA CUANDO PULSA EL BOTON CERRAR PARA CERRAR EL CUADRO DE DIALOGO
            mButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //SALE DE LA RUTINA Y VUELVE A LA PANTALLA DE LA CLASE
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Makes the paused timer's pending tick or finish a no-op before the activity
                    // is finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Returns to the class overview screen after finishing this one.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno1.class);
                    startActivity(intent);

                }
            });

            //CIERRA EL CUADRO DE DIALOGO PARA CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the user still has to press continue to resume the
                    // countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // ANUNCIOS AD MOB
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls from failing if the banner view was never
        // found.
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
        if (countDownTimer != null) {
            // Stops the current timer so it no longer ticks or finishes after the activity is
            // destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
