/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a GIF read
 * from assets, then counts down 35 seconds with a text timer and a progress bar before moving on
 * to a pause screen. Every button handler and both countdown timers share the isPaused and
 * isCanceled flags. Handlers only set these flags; the running timer checks them on its next 100
 * ms tick and cancels itself, leaving timeRemaining as the point to resume from. Leaving by left,
 * right or the end of the countdown starts a pause activity and finishes this one, announced by
 * speech and a whistle when the default shared preferences allow it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private int duration;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set; the continue button
     * builds its new timer from this value.
     */
    private long timeRemaining;

    /**
     * isPaused halts updates but allows resuming; isCanceled is set when leaving the screen, so a
     * timer still running neither touches the views nor calls onCountdownFinish.
     */
    private boolean isPaused, isCanceled;
    private CountDownTimer countDownTimer;

    private SharedPreferences sharedPref;

    /**
     * Stays null until the end of onCreate; the handlers that use it can only run after onCreate
     * returns, so they see the created instance.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setea la vista completa
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info...
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown; only the continue button
        // resumes it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(MainActivity14.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);


        //Título...
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        //GifImageView...
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the view can animate it; on IOException the
        // view is left without a GIF and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them and pass them as
        // extras to the detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);


        //Button Info...
        LinearLayout buttonOnline = findViewById(R.id.info);
        buttonOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent item = new Intent(MainActivity14.this, DetailActivityClases.class);
                item.putExtra("titulo", titulo2);
                item.putExtra("desc", desc);
                item.putExtra("gif", gifName);
                item.putExtra("video", video);
                startActivity(item);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de duración del contador
        String aux = "35";
        // Duration in seconds. It sets the total countdown length and is also the divisor in the
        // progress calculation.
        duration = Integer.parseInt(aux);

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Continuar proceso del contador...
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the tap when not paused keeps a second timer from running alongside the
                // current one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                //Reanudar contador...
                isPaused = false;
                isCanceled = false;
                //Contador...
                long timeRemainingMillis = timeRemaining; // tiempo restante en milisegundos
                // The paused timer has normally cancelled itself already, but cancelling again
                // covers a tap that lands before its next tick has seen the flag.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming cancels the old timer and starts a new one from the saved timeRemaining
                // instead of restarting the old one.
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: with duration 35, 35000 ms
                            // gives 35000 / 350 = 100, and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that reaches zero after the user paused or left must not
                        // navigate a second time.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference has been stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
            }
        });

        //Pause...
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Pausar contador...
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only the flag is set here; the timer cancels itself on its next tick, at most
                // about 100 ms later, and timeRemaining keeps the last shown value.
                isPaused = true;
            }
        });


        //Izquierda...
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausar contador...
                isPaused = true;
                // Both flags are set before leaving so that the timer still running stays silent
                // and never reaches onCountdownFinish.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String titulo = ejercicioName;
                    ttsManager.initQueue(pausa+titulo);
                }
                // Going back leads to Pause_14 and announces the current exercise; the right
                // button and the natural end both lead to Pause_15 and announce the next one.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant, and finish()
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Derecha...
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausar contador...
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String titulo = ejercicioNext;
                    ttsManager.initQueue(pausa+titulo);
                }
                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar...
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog object shows itself from its constructor, so the countdown is paused
                // while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir...
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.trainingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views are assigned before the first timer starts, because every onTick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar appears to drain from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Contador
        long durationMillis = (long)duration * 1000; // duración total en milisegundos
        // The initial countdown for the full duration; the continue button replaces it with a new
        // one after each pause.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown flags are left
        // as they were.
        this.gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the same confirmation dialog as the
        // close button and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro de diálogo Cerrar rutina...
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Button Salir...
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cancelar contador...
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it in the task, then opens the level
                    // screen as the new starting point.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
                    startActivity(intent);
                }
            });

            //Button Continuar...
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the user still has to tap the continue
                    // button to resume the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from a timer that ran to zero without being paused or cancelled; it zeroes the
     * bar, plays the whistle if the "pito" preference allows it, announces the next exercise and
     * hands over to Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String titulo = ejercicioNext;
            ttsManager.initQueue(pausa+titulo);
        }
        Intent intent = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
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
        // The banner is paused and resumed with the activity; the null check guards calls that
        // come before onCreate has assigned it.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from calling back into a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }
}
