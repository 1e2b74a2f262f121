/*
 * Runs one timed exercise step: it loads the exercise GIF from assets, counts 45 seconds down on a
 * text view and a rotated progress bar, and when time runs out whistles, announces the next
 * exercise and replaces itself with Pause_3. The flags isPaused and isCanceled are shared by the
 * button listeners and the timer callbacks. Buttons set them rather than stopping the timer, and
 * the callbacks read them to stop counting or to skip navigation. Resuming builds a fresh timer
 * from timeRemaining, the last value an unpaused tick stored. Spoken prompts follow the "voz"
 * preference and the whistle follows "pito", both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.Clase5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.DialogInfoClases5Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_11.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    //Admob
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    // Configuracion de las preferencias
    private SharedPreferences sharedPref;

    // Cuenta Regresiva
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * True whenever the countdown should stand still. It is set by pause, info, details, share,
     * close and back, and cleared only by the resume button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set on the paths that leave this screen (left, right, and Stop in the close dialog) so that
     * no timer callback updates views or navigates afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It seeds the resumed timer and
     * stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;

    //Detalles del ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Name of the following exercise, spoken when moving forward by the right button or when the
     * countdown ends.
     */
    String ejercicioNext;

    //Gif Animado
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Diseño del activity (siempre vertical)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información del Ejercicio
        ImageView btInfoClases = findViewById(R.id.buttonInfoClases);
        btInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(MainActivity2.this);
            }

        });


        //Detalles del ejercicio TRX
        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // A missing or unreadable asset throws IOException, which is swallowed below, so the
            // screen still opens without an animation.
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer2);

        imageView.setImageResource(R.drawable.ic_tool_8);

        //Al click en detalles del ejercicio
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Para el tiempo
                gifImageView.stopAnimation();
                isPaused = true;

                //Intent para ver los detalles del ejercicio
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // This activity is not finished here, so returning from the details screen lands
                // back on it with the countdown still paused.
                startActivity(intent);
            }
        });

        // Configuracion de las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion del ejercicio
        duration = Integer.parseInt("45");

        //Cargar Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Al click
        ImageView reanudarButton = findViewById(R.id.continuar);
        reanudarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns while the countdown is running, so a second press neither restarts the
                // timer nor repeats the spoken prompt.
                if (!isPaused) return;

                //Reanuda el tiempo
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer normally cancels itself on a tick once paused. A pause and resume
                // within one 100 ms interval would leave it running with the flags cleared again,
                // so canceling it here keeps a single timer counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the stored remainder. For example, pausing at about 30,000 ms left
                // resumes a 30,000 ms timer whose bar continues at 30000 / 450 = 66 instead of
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer is not stopped directly from the pause and exit buttons. They
                        // set these flags, and the running timer cancels itself on its next tick,
                        // at most about 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressBarValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressBarValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips navigation if the flags were set before the timer ran out, so
                        // pausing or leaving never causes a second screen change.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // getBoolean with default true keeps voice prompts on unless the "voz" preference
                // has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
                }

            }

        });

        //Al click
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para el tiempo
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Only the flag is set here. The running timer sees it on its next tick and
                // cancels itself, leaving timeRemaining at the last unpaused value.
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // Both flags are set so the running timer cancels on its next tick and its
                // onFinish cannot also call onCountdownFinish and navigate a second time.
                isPaused = true;
                isCanceled = true;

                String pausa = getResources().getString(R.string.pausa);
                String titulo = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back, the prompt joins the pause text with this exercise's name. The
                    // right button and the countdown end use ejercicioNext instead.
                    ttsManager.initQueue(pausa + titulo);
                }

                // Left goes to the previous pause screen (Pause_2). Right and the natural end of
                // the countdown both go to Pause_3.
                Intent i = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(i);
                // Zero enter and exit animations make the pause screen replace this one without a
                // visible transition.
                overridePendingTransition (0, 0);
                // Finishing removes this step from the back stack, so pressing back on the pause
                // screen does not come back to this countdown.
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                isPaused = true;
                isCanceled = true;

                String pausa = getResources().getString(R.string.pausa);
                String titulo = ejercicioNext;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(pausa + titulo);
                }

                Intent i = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        //Al click en el boton para cerrar la rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before the timer below starts, because every unpaused tick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        // The value shrinks as time runs out, and the 180-degree rotation flips the side the fill
        // is drawn from.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered but before any of them can run, since clicks
        // are delivered only after onCreate returns. onCountdownFinish also relies on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown
        long final_duration = 1000 * duration;
        // 45 seconds become 45,000 ms, counted down with a tick every 100 ms. This first timer
        // uses the same callbacks as the timer the resume button builds.
        countDownTimer = new CountDownTimer(final_duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 44,950 ms shows 44 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 450, so 45,000 ms gives 100, 22,500 ms gives 50 and anything
                    // under 450 ms gives 0, which is the percentage of time left.
                    int progressBarValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressBarValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Without this check, a timer that ran out after pause or a navigation button was
                // pressed would still whistle and open Pause_3.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, such as after the details
        // screen. The countdown itself stays paused until resume is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It opens the confirm dialog and
        // pauses, as the close button does.
        new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero without being paused or canceled. It plays the whistle
     * unless "pito" is false, announces the next exercise, and replaces this screen with Pause_3.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        String pausa = getResources().getString(R.string.pausa);
        String titulo = ejercicioNext;
        if (sharedPref.getBoolean("voz", true)) {
            ttsManager.initQueue(pausa + titulo);
        }

        Intent i = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(i);
        overridePendingTransition (0, 0);
        finish();
    }

    //Dialogo para confirmar el fin de la rutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog. Callers create an instance only for that
         * effect and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog with the same result as the close icon and Continue: the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonStop = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity, then the routine's start screen is opened fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno11.class));

                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the user still has to press resume to
                    // continue counting.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Admob
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID through addTestDevice. The listener's callbacks are
        // empty, so ad events have no effect on the workout.
        final AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID)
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancels the current timer so that no tick writes to views after the activity is
            // destroyed.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
