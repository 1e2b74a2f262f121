/*
 * Runs a timed rest screen in a workout sequence: it shows an exercise title and its looping GIF,
 * counts down 60 seconds with a text label and a reversed progress bar, then opens MainActivity13
 * and clears the task. Two fields, isPaused and isCanceled, link the controls to the timer: pause,
 * info, share, close and back set isPaused, while the previous/next arrows and the exit dialog set
 * isCanceled. The running timer checks both flags on every 100 ms tick and cancels itself when
 * either is set. Continue builds a new timer from timeRemaining, the last value a tick stored.
 * Spoken cues and a whistle depend on the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Set by pause, info, share, close and back; the timer's onTick reads it and stops itself, and
     * only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows or exit dialog), so a late onFinish does not open
     * another screen on top of the one already started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick, so
                // the timer stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                // Crear el diálogo
                DialogInfoClases6Nivel2Entreno12 dialog = new DialogInfoClases6Nivel2Entreno12(Pause_13.this);
            }
        });

        //----------------------CONFIGS--------------------------------------------------
        ejercicio0Name = getResources().
                getString(R.string.trx_10);
        ejercicioName = getResources().
                getString(R.string.trx_12);
        ejercicioDesc = getResources().
                getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        //--------------------ADJUST--------------------------------------------------------
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //-----------------GIF--------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it cannot be opened, the exception is
            // swallowed and the screen works without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //----------------------VARIOS-----------------------------------------------------
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (alpha) but replaces all of its colours with the red
        // resource colour.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        // Final copies are captured by the anonymous click listener below, which can only use
        // effectively final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_13.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // Opening the detail screen leaves this activity paused; on return, the countdown
                // resumes only through the continue button.
                startActivity(intent);
            }
        });
//---------------------BOTTOM BANNER-----------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //--------------------PREPARATE----------------------------------------------
        TextView tPausa = findViewById(R.id.textPausa);
        tPausa.setText(R.string.preparate);
//----------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is 60 seconds; every progress and time value below is scaled from this.
        duration = Integer.parseInt("60");
        //Init progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the remaining time
        // falls.
        progressBar.setRotation(180);
        //Init TextView to show countdown time
        textView = findViewById(R.id.timer);
        //Init text to speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed in int and widened to long; the timer ticks every 100 ms.
        long durationInMilliseconds = duration * 1000;


        //Countdown timer
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {

            // Runs about every 100 ms. While running, it shows whole seconds left and records the
            // remainder; once a flag is set, it cancels itself instead of updating.
            public void onTick(long millisUntilFinished) {
                //countdown timer is running
                if (!isPaused && !isCanceled) {
                    //update countdown text
                    String time = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(time);
                    //Update progressBar every 100ms
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here is what actually stops the countdown after a pause, so
                    // pausing takes effect within one tick.
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or cancelled timer can still reach onFinish; returning here keeps it
                // from starting the next screen.
                if (isPaused || isCanceled) return;
                //When countdown is finished
                if (sharedPref.getBoolean("pito", true)) {
                    //Play sound when countdown is finished
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //Play ttsSpeechText when countdown is finished
                    String ttsSpeechText = ejercicioName;
                    ttsManager.initQueue(ttsSpeechText);
                }
                //reset progress
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity13 does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();
//-------------------CERRAR RUTINA--------------------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough; the
                // timer is halted through isPaused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //-------------------BOTON COMPARTIR------------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed store link as plain text through the system chooser; the countdown
                // stays paused while the share sheet is open.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
//----------------------------BOTON CONTINUAR----------------------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase before restarting, only when the "voz" preference
                    // is on.
                    String texto = getResources().getString(R.string.sn_weiter);
                    String ttsSpeechText = texto;
                    ttsManager.initQueue(ttsSpeechText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                // A new timer is built from the saved remainder, because the earlier one cannot be
                // restarted; it is cancelled first.
                long timeRem = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                CountDownTimer countDownTimerPause = new CountDownTimer(timeRem, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {//countdown timer is running
                        if (!isPaused && !isCanceled) {
                            //update countdown text
                            String time = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(time);
                            //Update progressBar every 100ms
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {//When countdown is finished
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            //Play ttsSpeechText when countdown is finished
                            String ttsSpeechText = ejercicioName;
                            ttsManager.initQueue(ttsSpeechText);
                        }
                        //reset progress
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimerPause.start();
                // Keeping the new timer in the field lets the next continue and onDestroy cancel
                // this one.
                countDownTimer = countDownTimerPause;
            }
        });
//----------------------------BOTON PAUSA----------------------------------------------------------------------
        ImageView iPausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the countdown halts at its next tick and
        // keeps timeRemaining for continue.
        iPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    String ttsSpeechText = texto;
                    ttsManager.initQueue(ttsSpeechText);
                }
            }
        });
//------------------------------CONTROL LEFT--------------------------------------------------------------------------
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels on its next tick and its
                // onFinish cannot also navigate.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Announce the previous exercise
                    String ttsSpeechText = ejercicio0Name;
                    ttsManager.initQueue(ttsSpeechText);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike onFinish, so earlier screens in the
                // task are kept.
                finish();
            }
        });
//-------------------------------CONTROL RIGTH---------------------------------------------------------------------


        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause: it opens the same MainActivity13 screen that onFinish
        // opens, but at once.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Announce the next exercise
                    String ttsSpeechText = ejercicioName;
                    ttsManager.initQueue(ttsSpeechText);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog
        // is shown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that lists DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The null check covers lifecycle calls that reach here before onCreate has assigned the
        // banner.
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
        // Cancelling here stops timer callbacks from touching views or starting activities after
        // this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog in its constructor; the caller keeps no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or back dismisses the dialog, which, like the close
            // and continue buttons, leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing makes any pending tick or onFinish of
                    // the timer do nothing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the Clase6Nivel2Entreno12 screen after this activity has been
                    // marked as finishing.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }

}
