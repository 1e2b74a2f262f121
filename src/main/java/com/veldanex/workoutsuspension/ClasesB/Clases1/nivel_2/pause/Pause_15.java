/*
 * Runs a 55-second rest countdown before the next exercise in a level-2 suspension-training
 * routine, and shows that exercise's GIF, title and a banner ad. The timer is a CountDownTimer
 * that ticks every 100 ms. It updates the seconds label and the progress bar, and it stores the
 * time left in timeRemaining. Any control that pauses, cancels or leaves the screen sets isPaused
 * or isCanceled. The running timer then cancels itself on its next tick. Continue builds a new
 * timer from timeRemaining. When a timer finishes without being paused, it may whistle and speak
 * the next exercise's name, then it opens that exercise and clears the activity stack.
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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity14;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this ID
     * are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Shared by all timers and click handlers: when true, the next tick cancels the timer and
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves the screen (previous, next, or exit from the dialog). Like
     * isPaused, it stops the timer, and onFinish cannot then open the next exercise.
     */
    private boolean isCanceled = false;
    /**
     * The milliseconds left at the last tick that ran while not paused. Continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken when going back to the previous exercise. ejercicioName is the
     * title here and is spoken at the end of the countdown and when skipping forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

///INFO///
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF is frozen together with the countdown, so the screen looks paused while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel2(Pause_15.this);
            }
        });
///

        ejercicio0Name = getResources().getString(R.string.trx_13);
        ejercicioName = getResources().getString(R.string.trx_14);
        ejercicioDesc = getResources().getString(R.string.trx_14);
        ejercicioGif = "trx_14.gif";
        ejercicioVideo = "fb1c0VB7pAc";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

/////// MOSTRAR GIF //////
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Loads the whole GIF from assets into memory. If the open or the read throws
            // IOException, nothing is shown and the rest of onCreate still runs.
            byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); // load GIF
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

////////EJERCICIO ////////
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

/////IMAGEN TITULO /////////
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_01);

/////DIALOGO EJERCICIO /////
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout ejercicio = findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing before opening the detail screen keeps the countdown from finishing and
                // jumping to the next exercise while the details are shown.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Pause_15.this, DetailActivityClases.class); // Crear intent
                intent.putExtra("titulo", titu); // Agregar Titulo al intent
                intent.putExtra("desc", des); // Agregar descrción al intent
                intent.putExtra("gif", g); // Agregar gif al intent
                intent.putExtra("video", v); // Agregar video al intent
                startActivity(intent); // Iniciar la actividad con el intent
            }
        });

////////ADMOB BANNER ///////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
///////////////////////////

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) settings are read with a default of true, so both
        // cues are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "55";
        // The rest length is fixed at 55 seconds. The same value sets the timer length and the
        // divisor for the progress bar.
        duration = Integer.parseInt(durationString);

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar fills from the opposite end as the value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Text-to-speech is set up before the timer starts, because onFinish and the buttons queue
        // speech through ttsManager.
        ttsManager.init(this);

        // 55 * 1000 = 55000 ms, ticking every 100 ms. So a pause is noticed within about a tenth
        // of a second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { //

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down: 54999 ms shows "54", and the label reaches "0"
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration * 10 = 550, so 55000 ms gives 100, 27500 ms gives
                    // 50, and 0 ms gives 0: a percentage of the rest period.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here instead of in the pause handlers. timeRemaining
                    // keeps the last value seen while running.
                    cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after a pause or a navigation, so the next
                // exercise is not opened twice or after leaving.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_15.this.getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);

                }

                progressBar.setProgress(0);

////START ACTIVIDAD EJERCICIO////
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task. Back from
                // the exercise screen therefore does not return to this pause.
                finishAffinity();
            }

        }.start();


////CERRAR PAUSA - VOLVER A CLASES/////
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){

                // The dialog is created first and the countdown is paused after it. The dialog's
                // own buttons decide whether to exit or keep waiting.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        /////COMPARTIR RUTINA ENLACE/////
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing leaves the app, so the countdown is paused and the user must press
                // Continue on return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

////CONTINUAR EJERCICIO ACTUAL
        ImageView buttonStart = findViewById(R.id.continuar);

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // The spoken resume cue is queued only when voice is on. The timer restarts
                    // either way.
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remaining_time = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is stopped before a new one is built, so only one timer
                    // updates the label and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining_time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // This uses the same divisor as the first timer, so the bar resumes at
                            // the same percentage. For example, 20000 ms left gives about 36.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }
                        progressBar.setProgress(0);

////START ACTIVIDAD EJERCICIO////
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: it opens the next exercise without
                        // animation and clears the stack.
                        finishAffinity();
                    }

                }.start();

            }
        });

    // Pause only sets the flag and freezes the GIF. The running timer cancels itself on its next
    // tick, keeping timeRemaining for Continue.
    ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


//////////////// Ejericico Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so a timer still running cannot open the
                // next exercise after going back.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is closed, so the activities below
                // it stay in the stack.
                finish();
            }
        });
//////////////// Siguiente Ejericico
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping forward opens the same next exercise that the countdown would open, but
                // it skips the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

////////////////////

    }

    /////////* INICIO GIF */////////
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, for example on return from the detail
        // screen. isPaused is left as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden. The countdown itself is controlled only by
        // the flags.
        gifImageView.stopAnimation();
    }
/////////* */////////


    @Override
    public void onBackPressed() {

        // super is not called, so Back opens the exit dialog instead of closing the screen, and
        // the countdown is paused.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    //////////DIALOGO CERRAR PAUSA VOLVER A CLASES

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed. The caller keeps no
         * reference to it.
         */
        private DialogCerrarRutina(final Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside closes the dialog without changing state, so the countdown
            // stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonCancel = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing only dismisses the dialog. The countdown stays paused until Continue
                    // on the main screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps any running timer from ticking again or opening the
                    // next exercise after this activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Goes back to the level-2 class screen. The intent is built on the
                    // application context because this activity is already finishing.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));

                }
            });


            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only. The countdown is resumed by the Continue button on the
                    // screen, not here.
                    dialog.dismiss();

                }
            });


            dialog.show();

        }

    }


/////////A D   M O B B A N N E R

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();
        // The banner loads right away from onCreate. The listener below is set after the load
        // call.
        mBottomBanner.loadAd(adRequest);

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
        if (null != mBottomBanner) {
            // The null checks guard the lifecycle callbacks in case the banner view was not found.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            // Pausing the banner while the activity is not in the foreground stops its ad work
            // until onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // The timer is cancelled on destroy, so it cannot fire onFinish and start the next
            // exercise from a destroyed activity.
            countDownTimer.cancel();
        }
        if (null != mBottomBanner) {
            mBottomBanner.destroy();

        }
    }


}
