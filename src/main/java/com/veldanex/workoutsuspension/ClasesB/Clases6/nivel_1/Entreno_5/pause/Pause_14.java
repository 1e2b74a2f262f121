/*
 * Runs a 60-second rest before the exercise whose title comes from trx_13 and shows that
 * exercise's GIF from assets. When the rest ends it whistles, speaks the title and opens
 * MainActivity14 as the new base of the task. The fields isPaused and isCanceled are shared by
 * every timer and button: a running timer that sees either one cancels itself at its next tick and
 * skips its finish. timeRemaining records the last ticked time, so the resume button can build a
 * new timer from it. The left and right arrows set both flags and open MainActivity13 or
 * MainActivity14 themselves.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each countdown tick writes to textView and progressBar and stores the time left in
 * timeRemaining, which is the only record of progress that survives a pause.
 */
public class Pause_14 extends AppCompatActivity {

    /**
     * Rest length in seconds. It also sets the progress scale, since each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest. The resume button acts only while this is
     * true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks the screen as being left. Like isPaused, it stops a running timer from opening
     * MainActivity14, and only the resume button clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first tick, and
     * the resume button starts its new timer from this value.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and the countdown while the info dialog is open. The timer
                // restarts only through the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(Pause_14.this);
            }
        });

        // ejercicio0Name is spoken by the back arrow. ejercicioName titles this screen, goes to
        // the detail screen and is announced when the next exercise begins.
        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // The GIF value is an asset path opened below. The video value is only forwarded as an
        // extra to DetailActivityClases.
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";

        //TEXTO CLASE
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // IOUtils reads the whole asset into memory for setBytes. An IOException is caught and
        // ignored, so the screen still opens without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //EJERCICIO15
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer14);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer13.setImageResource(R.drawable.ic_ejercicios);//FOTOS EJERCICIOS
        //COLOR
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN CLASE
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_06);

        // These are final copies so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName, desc0 = ejercicioDesc, gif0 = ejercicioGif, video0 = ejercicioVideo;
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(Pause_14.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo0);
                detailIntent.putExtra("desc", desc0);
                detailIntent.putExtra("gif", gif0);
                detailIntent.putExtra("video", video0);
                startActivity(detailIntent);
            }
        });

        //BANNER______________________________________________________________________________
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //CONFIGURACIONES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds. A non-numeric string here would make parseInt
        // throw NumberFormatException inside onCreate.
        String timerValue = "60";
        duration = Integer.parseInt(timerValue);

        //PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill from the opposite end, so the falling
        // progress value drains in that direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //TEXT TO SPEECH
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts, because onFinish and the buttons
        // queue speech through it.
        ttsManager.init(this);

        // The multiplication is done on ints and then widened to long, so 60 gives 60000 ms.
        long totalDuration = duration * 1000;

        // This timer is built from the full 60000 ms. The resume button later replaces it with one
        // built from timeRemaining.
        timer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect only at the next tick, where the timer cancels itself.
                // timeRemaining therefore keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 59950 ms shows "59" and anything
                    // under 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // When the countdown ends, the app announces the upcoming exercise by name and moves
            // straight to MainActivity14.
            public void onFinish() {
                // A timer that ends after a pause, or after the user left through an arrow or the
                // dialog, must not open the next screen.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when never set, so a fresh install both
                // whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                //START NEXT ACTIVITY
                Intent startNewIntent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(startNewIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so
                // pressing back from MainActivity14 does not return here.
                finishAffinity();
            }
        };
        timer.start();

        //CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown. If the user chooses to continue, the
                // dialog is only dismissed, so the timer restarts only through the resume button.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The countdown stays paused while the chooser and the chosen app are in front.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //REANUDAR
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a timer is running, so resuming never starts a second
                // countdown next to the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                if (timer != null) {
                    // The old timer is cancelled here in case it has not yet reached the tick
                    // where it would cancel itself.
                    timer.cancel();
                }
                // Each resume creates a new timer that runs for the time left. The old one is
                // cancelled first.
                timer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale is still the full duration, not the resumed length, so
                            // resuming at 30000 ms shows 50 and the bar carries on instead of
                            // refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        //START NEXT ACTIVITY
                        Intent startNewIntent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(startNewIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        //PAUSAR
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The GIF stops at once, while the timer stops only at its next tick through this
                // flag.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // ANTERIOR EJERCICIO ----------------------------------------

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer at its next tick. Without them, the
                // timer could still fire onFinish and open MainActivity14 after the user has
                // already gone back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent mStartActivity = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(mStartActivity);
                overridePendingTransition(0, 0);
                // This uses finish, not finishAffinity, so only this screen leaves the back stack.
                finish();
            }
        });

        // SIGUIENTE EJERCICIO ----------------------------------------

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead also sets both flags, so the pending timer cannot start
                // MainActivity14 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent mStartActivity = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(mStartActivity);
                overridePendingTransition(0, 0);
                // This leaves the earlier activities in the task, unlike the timer's
                // finishAffinity hand-off.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, for example after the detail or
        // share screen. The countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the same exit dialog as the close button and pauses
        // the rest.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CUADRO DE DIALOGO____________________________________________________________________________
    private class DialogCerrarRutina {

        /**
         * Creating an instance builds and shows the dialog. Callers keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back dismisses it without choosing any button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {//CERRAR
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {//SALIR
                @Override
                public void onClick(View view) {

                    // Setting isCanceled keeps the halted countdown from opening MainActivity14
                    // after the user exits.
                    isCanceled = true;

                    dialog.dismiss();
                    // Only this rest screen is finished before Clase6Nivel1Entreno5 is opened.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {//CONTINUAR
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //BANNER_______________________________________________________________________________________
    private void setUpBottomBanner() {

        // The banner request marks DEVICE_ID as a test device. The listener's callbacks do
        // nothing.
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
        // The AdView is paused and resumed in step with the activity.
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
        // Cancelling here stops a live timer from calling onFinish and starting MainActivity14
        // after this activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
