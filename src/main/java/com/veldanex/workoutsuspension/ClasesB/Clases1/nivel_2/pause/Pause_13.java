/*
 * Runs a 55-second rest countdown that previews the next exercise (its name, looping GIF and a
 * detail screen), then whistles, speaks the exercise name and opens MainActivity13. Pause,
 * continue, info, share, close and back all coordinate through the shared flags isPaused and
 * isCanceled plus timeRemaining. A running CountDownTimer reads these flags on every tick and
 * stops itself once either is set. Continue later builds a fresh timer from timeRemaining. The
 * arrow buttons jump to the previous exercise (MainActivity12) or the next one (MainActivity13)
 * right away, and the close dialog leads back to the level screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.DialogInfoClases1Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity{

    /**
     * Describe the upcoming exercise; the four values are copied into final locals below so the
     * info click listener can pass them to DetailActivityClases as extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the next timer tick sees it and cancels the
     * timer, and onFinish returns early, so no navigation happens while paused.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (arrows or the close dialog's exit button) so any still-running
     * timer neither updates the views nor navigates when it finishes.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value rather than from the full duration.
     */
    private long timeRemaining = 0;

    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Dialogo INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel2(Pause_13.this);
            }
        });

        ////Variables
        ejercicio0Name = getResources().getString(R.string.trx_10);
        // Also spoken by text-to-speech when the countdown ends and when the right arrow is
        // pressed.
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";



        //Nombre
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read into memory in one piece; on an IOException the view is left
        // without an image and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Dibujo ejercicio
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Clases.image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        //Activity info ejercicio
        final String titu, des, g, v;
        titu = ejercicioName;
        des = ejercicioDesc;
        g = ejercicioGif;
        v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //PAUSA
        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        //Timer, voz y pitidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds; the timer below runs for 55 × 1000 = 55000 ms.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a turn makes it fill from the opposite side as progress falls.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final int milisegundos = duration * 1000;
        // Ticks every 100 ms, so pausing stops the display within about a tenth of a second.
        countDownTimer = new CountDownTimer(milisegundos, 100){

            public void onTick(long millisUntilFinished){
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 54999 ms shows "54".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Gives the fraction of the full pause left as 0–100: with duration 55 the
                    // divisor is 550, so 55000 ms → 100 and 27500 ms → 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself instead of being cancelled by the pause handlers;
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after pause or cancel, which would
                // otherwise open the next exercise anyway.
                if (isPaused || isCanceled) return;
                // Both the whistle and voice preferences default to on when never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so back from the next
                // exercise does not return to this pause.
                finishAffinity();
            }
        }.start();


        //Dialogo Cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_13 pause_12 = Pause_13.this;
                new DialogCerrarRutina(pause_12);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of this check, continue only works after something has set isPaused.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String texto2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto2);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isCanceled = false;
                // Read before cancelling so the restart uses the value from the last live tick.
                long remainingTime = timeRemaining;

                // Makes sure the earlier timer cannot tick again alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still measured against the full duration, so 20000 ms remaining
                // shows 20000 / 550 = 36, and the bar picks up where it stopped.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                        textView.setText("" + millisUntilFinished / 1000);
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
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

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String texto3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto3);
                }
            }
        });

        //Left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer before this screen finishes, so it
                // cannot also open MainActivity13.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, whose screen is opened next.
                    String texto4 = ejercicio0Name;
                    ttsManager.initQueue(texto4);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity finishes here, unlike onFinish, which clears the whole task.
                finish();
            }
        });

        //Right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String texto4 = ejercicioName;
                    ttsManager.initQueue(texto4);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Animation resumes whenever the activity becomes visible again, for example after
        // returning from the detail screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while hidden; the countdown itself is stopped separately by isPaused.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the close dialog and pauses the countdown like
        // the close button.
        Pause_13 pause_12 = Pause_13.this;
        new DialogCerrarRutina(pause_12);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the ad request and loads it into the bottom banner; the listener callbacks are empty,
     * so loading or closing an ad changes nothing on screen.
     */
    private void setUpBottomBanner() {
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
        // The banner's pause and resume follow the activity's lifecycle.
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
        // Cancels the timer so it cannot tick or navigate after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Shows the close dialog at once from the constructor; callers only create it and keep no
         * reference.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, like the close icon and
            // continue button, and the countdown stays paused until the screen's own continue
            // control is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the pause as abandoned before finishing, so a late timer callback
                    // cannot start the next exercise, then opens the level screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent22 = new Intent(getApplicationContext(), Clase1ActivityNivel_2.class);
                    startActivity(intent22);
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
