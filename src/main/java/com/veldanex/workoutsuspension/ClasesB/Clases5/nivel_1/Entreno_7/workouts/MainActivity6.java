/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 35 seconds on a text view and a reversed
 * progress bar; at the end it plays a whistle and a spoken cue and opens the next pause screen.
 * The pause, continue, info, share, close and back actions all share the isPaused and isCanceled
 * flags. The countdown checks these flags on every tick and cancels itself, and continue builds a
 * new countdown from the saved timeRemaining. The arrows jump to the previous or next pause
 * screen, and a confirm dialog can leave the routine.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.Clase5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.DialogInfoClases5Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is set to 35 in onCreate and used both for the start time
     * and to scale the progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;

    /**
     * Set by every action that halts the workout. The next tick sees it and cancels the timer, and
     * onFinish ignores completion while it is set; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, exit dialog) so that no pending tick or finish
     * callback navigates again.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished recorded by a running tick, and the start value for continue. It
     * stays 0 until the first tick runs.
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

    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the info dialog opens makes the countdown cancel itself at its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                //Aquí el código para mostrar la info en general sobre la suspension.
                new DialogInfoClases5Nivel1Entreno7(MainActivity6.this);
                return;

            }
        });

        // Name and description come from the same string resource. The GIF value is an asset file
        // name, and the video value is only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";
        ejercicioNext = getResources().getString(R.string.trx_12);



        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Hides the exercise slots ejer11 to ejer15 of the shared layout for this screen.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        TextView textViewT = (TextView) findViewById(R.id.titulo);
        textViewT.setText(ejercicioName);
       


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. On IOException the
        // view is left without frames, and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        //Abrir y enviar los datos a la clase nueva.
        String titulo = ejercicioName;
        // These locals are captured by the listener below, so the detail screen receives the
        // values as they stand at this point in onCreate.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout laySec = findViewById(R.id.info);
        // Pauses and opens DetailActivityClases with the extras titulo, desc, gif and video, which
        // the receiving screen must read under these same keys.
        laySec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);

                // Pasar los datos como extras al Intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

                return;
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 35 here, the initial countdown runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes a paused workout by replacing the stopped timer with a new one that starts from
        // timeRemaining. Example: paused at 12400 ms, the new timer shows 12 and progress 12400 /
        // 350 = 35.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so pressing continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;  // Utiliza el tiempo restante guardado
                // Cancels any earlier timer before replacing it, so two timers never write to the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {
                            int seconds = (int) (millisUntilFinished / 1000);

                            textView.setText(String.valueOf(seconds));

                            // duration × 10 is 350, so progress is 100 at 35000 ms, 50 at 17500 ms
                            // and 0 in the last 350 ms.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            // Saving on every tick keeps the resume point within one 100 ms
                            // interval of where pause was pressed.
                            timeRemaining = millisUntilFinished;  // Guarda el tiempo restante

                        } else {
                            // Si el temporizador está en pausa, detén el temporizador
                            cancel();


                        }
                    }

                    public void onFinish() {
                        // Without this guard, a timer that ran out after pause or navigation would
                        // still open the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues follow the "voz" preference, which defaults to on when unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

            }
        });


        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF and sets the flag. The running timer cancels itself on its next tick
        // and keeps timeRemaining from its last tick.
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating so that no tick still queued on this screen
                // acts. The cue speaks the current exercise name, and Pause_6 opens without a
                // transition while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String exNext = ejercicioName;
                    ttsManager.initQueue(pausa + exNext);

                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); finish();
                return;

            }
        });



        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it speaks the next exercise name and opens Pause_7,
                // the same target as a finished countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String exNext = ejercicioNext;
                    ttsManager.initQueue(pausa + exNext);

                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); finish();
                return;

            }
        });



        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            // Shows the same confirmation as the back button and pauses the workout.
            @Override
            public void onClick(View view) {

                //Confirmar el cierre de la rutina
                new DialogCerrarRutina(MainActivity6.this);

                gifImageView.stopAnimation();
                isPaused = true;
                return;

            }
        });


        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses before showing a chooser that shares a plain-text store link.
                gifImageView.stopAnimation();
                isPaused = true;

                //Compartir
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");


                startActivity(Intent.createChooser(sendIntent, "Share with"));
                return;
            }
        });


        // Inicializar ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Invertir la barra de progreso horizontalmente.
        progressBar.setRotation(180);

        // Inicializar TextView
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // textView, progressBar and ttsManager are all assigned before start(). The tick callbacks
        // write to the first two, and the listeners above use ttsManager only after onCreate
        // returns. 35 × 1000 is computed as int and widened to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {


                // Same tick logic as the timer built by the continue button; the two must be kept
                // in step.
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished / 1000);

                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;  // Guarda el tiempo restante

                } else {
                    // Si el temporizador está en pausa, detén el temporizador
                    cancel();

                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    /**
     * Called only from an onFinish that saw neither flag set. It empties the bar, plays the
     * whistle if "pito" is on (default on), speaks the pause cue with the next exercise name, then
     * opens Pause_7 and finishes.
     */
    private void onCountdownFinish() {


        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String exNext = ejercicioNext;
            ttsManager.initQueue(pausa + exNext);

        }

        Intent intent = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(intent);
        overridePendingTransition(0, 0); finish();

    }

    private void setUpBottomBanner() {
        // Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
        // banner. The listener callbacks are empty, so load and close events cause no action.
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




    /**
     * Forwards lifecycle changes to the banner; the null checks cover calls made before onCreate
     * has assigned it.
     */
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
        // Cancelling here stops ticks from reaching views of a destroyed activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this class builds and shows the close-confirmation dialog, and no reference to
     * it is kept. requestWindowFeature(1) removes the title bar, and ColorDrawable(0) makes the
     * window background transparent so only the layout's own shape shows.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context paramContext) {
            final Dialog localDialog = new Dialog(paramContext);
            localDialog.requestWindowFeature(1);
            localDialog.setCancelable(true);
            localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            localDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)localDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)localDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)localDialog.findViewById(R.id.buttonContinuar);

            // Dismissing only; the workout stays paused until the continue button on the screen is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView)
                {
                    localDialog.dismiss();
                }
            });

            // Sets isCanceled so that a pending finish does not navigate. It then closes every
            // activity in this task with finishAffinity and starts Clase5Nivel1Entreno7 as a fresh
            // screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView)
                {
                    isCanceled = true;

                    localDialog.dismiss();
                    finishAffinity();
                    MainActivity6.this.startActivity(new Intent(MainActivity6.this.getApplicationContext(), Clase5Nivel1Entreno7.class));
                }
            });

            // Like the close icon, this only dismisses the dialog and leaves the workout paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView)
                {
                    localDialog.dismiss();

                }
            });
            localDialog.show();
        }
    }

}
