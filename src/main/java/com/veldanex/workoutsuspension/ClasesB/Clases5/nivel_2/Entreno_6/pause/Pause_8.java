/*
 * A 40-second rest screen placed before MainActivity8: it shows and animates the exercise that
 * comes next, runs a countdown on a bar and a number, then whistles, announces the exercise and
 * opens MainActivity8. The state is shared through isPaused and isCanceled. Pause, info, detail,
 * share and close set isPaused, and the timer reads both flags on every tick and in onFinish to
 * cancel itself or to skip navigation. continuar starts a fresh timer from timeRemaining, the
 * figure kept by the last unpaused tick. left returns to MainActivity7 and right jumps to
 * MainActivity8, each raising both flags first; the close icon and the back key open
 * DialogCerrarRutina.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.Clase5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.DialogInfoClases5Nivel2Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * ejercicioGif is an asset file name read in onCreate; ejercicioVideo only travels to
     * DetailActivityClases as the "video" extra.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, used both for the first timer's length and as the base of the
     * progress divisor in every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * isPaused is raised by each interrupting handler and lowered only by continuar; isCanceled
     * marks that the screen is being left. With either one set, the next tick cancels the timer
     * and onFinish returns early.
     */
    private boolean isPaused = false,  isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last unpaused tick; it remains 0 if the rest is paused before
     * any such tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds its ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the rest, which resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(Pause_8.this);
            }
        });


        // ejercicio0Name is spoken when moving back to MainActivity7; ejercicioName is the
        // exercise that follows this pause and is shown, spoken and sent to the detail screen.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The asset is read fully into memory and given to the view as bytes; if it cannot be
        // opened, the screen runs on without loading the animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }


        ImageView ejerciciosIcon = (ImageView)findViewById(R.id.ejer8);
        ejerciciosIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the ejer8 icon with colorRojo while keeping its shape.
        ejerciciosIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);


        // Final locals captured by the detail listener, holding the values assigned above.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout toDetail = findViewById(R.id.info);
        toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras are sent under the keys "titulo", "desc", "gif" and "video", which
                // DetailActivityClases has to read by the same names.
                Intent secondActivity = new Intent(Pause_8.this, DetailActivityClases.class);
                secondActivity.putExtra("titulo", titulo1);
                secondActivity.putExtra("desc", desc);
                secondActivity.putExtra("gif", gif);
                secondActivity.putExtra("video", video);
                startActivity(secondActivity);
            }
        });

        //ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        //CRONOMETRO PAUSA

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // "pito" and "voz" are looked up at each use, so changing them mid-rest takes effect on
        // the next whistle or speech.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, giving a first timer of 40 * 1000 = 40,000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it fills from the opposite end.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Speech is ready before the countdown begins, because onFinish and several buttons queue
        // text.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long bc = duration * 1000;
        // Ticks are requested every 100 ms, but the number shows whole seconds and changes about
        // every tenth tick.
        countDownTimer = new CountDownTimer(bc, 100) {

            public void onTick(long millisUntilFinished) {
                // Every pause path only sets a flag and the next tick cancels the timer. The last
                // shown value stays in timeRemaining, which is what continuar resumes from.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Whole seconds by integer division: 7,980 ms left shows "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40, the divisor is 400: 40,000 ms gives 100, 10,000 gives 25
                    // and under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // Checked again because a pause can arrive after the last tick; the screen then
                // waits, and continuar resumes from timeRemaining.
                if (isPaused || isCanceled) return;
                // An unset preference counts as on, for both the whistle and the voice.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                // The zeros turn off the transition animation.
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so MainActivity8 opens without earlier screens behind it.
                finishAffinity();
            }

        }.start();



        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close icon shows the confirmation and pauses; dismissing the dialog with
                // Cerrar or Continuar leaves the rest paused.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first, then offers a chooser that sends the store link as plain
                // text.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String linkMarket = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, linkMarket );
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    // When voice is on, sn_weiter is spoken as the rest resumes.
                    String siguiente =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new countdown starts where the last unpaused tick left off: stopped at
                // 15,200 ms, it runs 15,200 ms.
                long bc1 = timeRemaining;
                if (countDownTimer != null) {
                    // A timer that has not ticked since the pause would carry on counting now that
                    // isPaused is cleared, so it is cancelled before the new one starts.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(bc1, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 40 seconds, so resuming at 10,000 ms
                            // shows 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same ending as the first timer: whistle, name, empty bar, then
                        // MainActivity8.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only raises the flag and speaks sn_pause, leaving the timer to stop itself
                // on its next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
            });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and cannot
                // start MainActivity8 after this screen has moved back.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Moving back announces the previous exercise, ejercicio0Name.
                    String izq = ejercicio0Name;
                    ttsManager.initQueue(izq);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so the activities below this one remain in the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flags stops the pending timer, so skipping ahead does not launch
                // MainActivity8 a second time from onFinish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces the upcoming exercise, as the end of the countdown
                    // would.
                    String der = ejercicioName;
                    ttsManager.initQueue(der);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
            });

        }


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs when returning from the detail screen or the share chooser; the GIF restarts
        // while isPaused keeps the countdown stopped until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops whenever the screen is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, the back key shows the close confirmation and pauses rather
        // than leaving.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Creating an instance builds and shows the close dialog immediately; the object is not kept.
     */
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
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps a finishing timer from opening MainActivity8 after the move
                    // to Clase5Nivel2Entreno6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno6.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; the rest stays paused until continuar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Configuracion de anuncios

    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID as a test device; the listener's callbacks do nothing.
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
        if (mBottomBanner != null) {
            // The banner follows the activity's resume and pause.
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
        // Cancelling on destroy keeps the timer's callbacks from running against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
