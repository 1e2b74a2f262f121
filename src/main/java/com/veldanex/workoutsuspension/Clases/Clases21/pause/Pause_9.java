/*
 * Runs a fixed 50-second rest screen between two exercises in a workout sequence. The screen shows
 * the next exercise's name and looping GIF, and a countdown drives a text timer and a progress
 * bar. isPaused, isCanceled and timeRemaining are shared by the timer callbacks, the buttons and
 * the exit dialog. Pausing lets the running timer cancel itself on its next tick. Continuing
 * starts a new timer from the saved remaining time. When a timer finishes while neither flag is
 * set, it optionally whistles and speaks, then opens MainActivity9; the left and right arrows jump
 * to MainActivity8 or MainActivity9 straight away.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Clases21.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One rest-screen activity; it hands its exercise strings to DetailActivityClases and moves on to
 * MainActivity9 or MainActivity8 through explicit intents.
 */
public class Pause_9 extends AppCompatActivity {
    private int duration; // total time of this pause, in seconds
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Set by pausa, info, equipment info, share, close and back; only continuar clears it. While
     * true, each timer tick cancels the timer instead of updating the views.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through the arrows or the exit dialog. It stops the timer and
     * makes onFinish return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed only to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait whatever the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        Resources res = this.getResources();
        Resources res0 = this.getResources();
        Resources res1 = this.getResources();
        // ejercicio0Name is spoken when the left arrow goes back to MainActivity8; ejercicioName
        // is the exercise shown here and spoken before MainActivity9.
        ejercicio0Name = res0.getString(R.string.z20);
        ejercicioName = res.getString(R.string.z24);
        ejercicioDesc = res1.getString(R.string.Desc_z24);
        // Asset file read into the GifImageView below and also sent to the detail screen as the
        // "gif" extra.
        ejercicioGif = "z24.gif";
        // Sent unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "Dimhm8K_8T0";

        //Create references of the views
        //*** TITULO
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName); // ID


        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Exception handling if not found the .gif
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. On
            // IOException the view is left without a GIF and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif); // ID
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }


        final ImageView ejerNo = (ImageView) findViewById(R.id.ejer9);
        ejerNo.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejerNo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_21);

        //*** IR A DETAIL ACTIVITY
        final String titularE = ejercicioName;
        final String descE = ejercicioDesc;
        final String gifE = ejercicioGif;
        final String videoE = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses both the GIF and the countdown, and they stay paused after
        // returning. onStart restarts only the GIF; the timer needs continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  // ANIMACIÓN PAUSADA
                isPaused = true; // ANIMACIÓN PARADA
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titularE);
                intent.putExtra("desc", descE);
                intent.putExtra("gif", gifE);
                intent.putExtra("video", videoE);
                startActivity(intent);
            }
        });


        //*** INFO EQUIPMENT
        final ImageView info_equip = (ImageView) findViewById(R.id.buttonInfoClases);
        info_equip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  // ANIMACIÓN PAUSADA
                isPaused = true; // ANIMACIÓN PARADA
                // Pauses before constructing the equipment dialog, so the countdown does not run
                // out while the user reads it.
                DialogInfoClases21NoEquip dialogClases = new DialogInfoClases21NoEquip(Pause_9.this);
            }
        });


        //TEST ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Init SharePreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Pause length in seconds
        duration = Integer.parseInt("50");
        //Get progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side to its default.
        progressBar.setRotation(180);
        //Get textview
        textView = (TextView) findViewById(R.id.timer);
        //Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Use my own countdowntimer to support pause operation
        countDownTimer = new CountDownTimer(duration*1000,100) {
            // Ticks every 100 ms from 50000 ms down. Once a flag is set, the next tick cancels
            // this timer, so a pause takes effect within about 100 ms.
            public void onTick(long millisUntilFinished) {
                //If not in pause state and not canceled, then run the code, else pause it.
                if (!isPaused && !isCanceled) {
                    //Update the refresh time
                    textView.setText("" + millisUntilFinished/1000);
                    // Turns milliseconds left into a percentage of the whole pause: duration*10 =
                    // 500, so 37450 ms gives 37450/500 = 74. The text above truncates the same
                    // value to 37 seconds.
                    int progress = (int) ((millisUntilFinished/(duration*10)));
                    progressBar.setProgress(progress);
                    //Save the remaining time, when click pause, it can be used for resume
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Without this check, a timer that ran out after pausing or leaving would still
                // whistle and open MainActivity9.
                if (isPaused || isCanceled) return;
                /***** PITO + VOZ *****/
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; // ID
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class); // ID
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity9 does not land on earlier screens.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // DialogCerrarRutina shows itself from its constructor. The countdown is paused
                // whichever button the user then picks.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();  // ANIMACIÓN PAUSADA
                isPaused = true; // ANIMACIÓN PARADA
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();  // ANIMACIÓN PAUSADA
                isPaused = true; // ANIMACIÓN PARADA
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue only acts after a pause.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation(); // ANIMACIÓN INICIADA
                isPaused = false; // ANIMACIÓN ACTIVA
                isCanceled = false; // ANIMACIÓN ACTIVA

                // Captured before the new timer starts, because that timer's ticks overwrite
                // timeRemaining.
                long pauseRemaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(pauseRemaining,100) {
                    public void onTick(long millisUntilFinished) {
                        //If not in pause state and not canceled, run the code
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished /1000);
                            // Still divides by the full duration, so the bar carries on from where
                            // it stopped: resuming with 20000 ms left shows 40, not 100.
                            int progress =(int) ((millisUntilFinished/(duration*10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        /***** VOZ *****/
                        String text = ejercicioName;  // ID
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class); // ID
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: this activity and those below it close
                        // once MainActivity9 is started.
                        finishAffinity();
                    }
                }.start();

            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); // ANIMACIÓN PAUSADA
                // The running timer is not cancelled here. Its next tick sees the flag and cancels
                // itself, keeping the timeRemaining from the tick before.
                isPaused = true; // ANIMACIÓN PAUSADA
                /***** VOZ PAUSA *****/
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer neither ticks on nor fires
                // onFinish after MainActivity8 has been opened.
                isPaused = true; // ANIMACIÓN PAUSADA
                isCanceled = true; // ANIMACIÓN CANCELADA
                /***** VOZ *****/
                if (sharedPref.getBoolean("voz", true)) {
                    String textLeft = ejercicio0Name; // ID
                    ttsManager.initQueue(textLeft);
                }

                // Unlike the timer's end, this uses finish(), which closes only this activity.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class); // ID
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause. The flags keep the timer from opening MainActivity9
                // a second time.
                isPaused = true; // ANIMACIÓN PAUSADA
                isCanceled = true; // ANIMACIÓN CANCELADA
                /***** VOZ *****/
                if (sharedPref.getBoolean("voz", true)) {
                    String textRight = ejercicioName; // ID
                    ttsManager.initQueue(textRight);
                }

                // Same target as the timer's end, but finish() leaves earlier activities in the
                // task.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class); // ID
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return from another screen. The GIF restarts even if
        // isPaused is still true.
        gifImageView.startAnimation();  // ANIMACIÓN INICIADA
    }

    @Override protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible; the countdown is not affected.
        gifImageView.stopAnimation();  // ANIMACIÓN PARADA
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly. It opens the exit dialog and pauses,
        // and leaving is only through Salir.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();  // ANIMACIÓN PAUSADA
        isPaused = true; // ANIMACIÓN PARADA
    }

    /**
     * Built only for its constructor's side effect: it creates, wires and shows the dialog, and
     * callers keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, just like Cerrar or
            // Continuar, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // instead of the default frame.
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
                    // Makes the paused timer's next tick cancel it, and keeps onFinish from
                    // opening MainActivity9 after exit.
                    isCanceled = true; // ANIMACIÓN CANCELADA
                    dialog.dismiss();
                    finish();
                    // finish() only schedules closing, so this activity can still start
                    // Clase21Activity afterwards.
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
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


    /** ----------------------------------------------------------------------------------------------------------------
     * Set up the bottom banner
     **/
    private void setUpBottomBanner() {
        //Add a test device to show Test Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        //Set an AdListener for the AdView
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so loading or closing an ad does not change the screen.
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    /**
     * Called when leaving the activity
     **/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground; the null check covers
            // a banner that was not found.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     **/
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner paused in onPause.
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a still-running timer from updating views or starting
        // MainActivity9 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
