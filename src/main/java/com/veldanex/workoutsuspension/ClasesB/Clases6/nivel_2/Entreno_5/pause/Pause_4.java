/*
 * Runs a 60-second rest countdown in a workout routine, showing an exercise's name, an animated
 * GIF read from the app's assets, a progress bar and a banner ad. A timer created in onCreate
 * updates the seconds text and the bar every 100 ms. When it ends, it whistles and speaks
 * according to the "pito" and "voz" preferences, then opens MainActivity4. Pausing is cooperative:
 * buttons, dialogs and the info screen only set isPaused or isCanceled, and the running timer's
 * next tick sees the flag and cancels itself, leaving the last value in timeRemaining. Continue
 * builds a fresh timer from that value, so the two flags, timeRemaining and countDownTimer are the
 * state every handler shares.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.Clase6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.DialogInfoClases6Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this ID
     * are treated as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds, set once in onCreate; both timers divide by duration * 10
     * to turn milliseconds left into a progress value that starts at 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and system back; while true, each tick cancels the running
     * timer and onFinish returns early, so the countdown freezes at timeRemaining until Continue
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through back, skip or the exit dialog, so a timer that is still
     * running can neither redraw nor open another screen from onFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken only by the back button, while ejercicioName is the title, the text
     * spoken on finish and skip, and the title passed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        /** INFO ICON */
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses like the pause button but without the spoken cue, so the
        // user resumes afterwards with Continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(Pause_4.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.trx_02);
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo =  "S8EtXsz4uhk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read from the assets folder into a byte array and handed to the view; a
        // read failure is ignored, so the rest of the screen is still set up.
        try {
            byte[] bytes =  IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);


        /** INFO */

        final String finalTitulo1 = ejercicioName;
        final String finalDesc2 = ejercicioDesc;
        final String finalGif3 = ejercicioGif;
        final String finalVideo4 = ejercicioVideo;

        // The extras below carry the final local copies captured by the listener, so they hold the
        // values as they stand at this point in onCreate.
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so time does not run out behind
        // it; on return the user resumes with Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo1);
                intent.putExtra("desc",finalDesc2);
                intent.putExtra("gif",finalGif3);
                intent.putExtra("video",finalVideo4);
                startActivity(intent);
            }
        });

        /*** Load an ad into the AdMob banner view. */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner has been looked up, since setUpBottomBanner loads the ad
        // straight into that view.
        setUpBottomBanner();

        /** PAU */
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        /** TIMER */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 60 seconds; the preferences read just above are used only for the
        // whistle and voice switches.
        duration = Integer.parseInt("60");


        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar drains from the opposite end as the progress value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, computed in int and well inside its range before widening to long.
        long totalMillis = duration * 1000;
        // Worked example: at 45,050 ms left the text shows 45,050 / 1000 = 45 and the bar gets
        // 45,050 / 600 = 75; at the start, 60,000 / 600 gives 100.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, the next tick calls cancel instead of drawing, so the screen
                // and timeRemaining keep the values of the last unpaused tick, at most about 100
                // ms old.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // This guard keeps a timer that reaches its end after a pause or exit from
                // whistling, speaking or moving on.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true, so sound and voice are on until the
                // settings store false.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());


                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    // Speaks the same name that is shown as this screen's title.
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from MainActivity4 does not return into the routine.
                finishAffinity();
            }
        }.start();




         /**  CERRAR - BUTTON */
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; because the flag is set here,
                // closing the dialog with its close icon or continue button leaves the countdown
                // paused until Continue is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


       /**  SHARE - BUTTON **/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown, so it does not run out while the chooser or the
                // target app is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        /**  PEC - BUTTON */
        ImageView button_continuar = findViewById(R.id.continuar);
        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks draw and lets its onFinish run.
                isPaused = false;
                isCanceled = false;

                // The old timer has usually cancelled itself on a paused tick already; cancelling
                // it again before the reference is replaced leaves the new timer as the one
                // onDestroy cancels.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Worked example: paused with 42,300 ms left, Continue starts a 42,300
                            // ms timer whose ticks show 42 and a bar value of 42,300 / 600 = 70,
                            // resuming where it stopped.
                            timeRemaining = millisUntilFinished;

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                        } else
                            cancel();
                    }
                    @Override
                    public void onFinish() {
                        // Same end path as the first timer: the guard, the optional whistle and
                        // voice, then MainActivity4 with finishAffinity.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /**  PAUSE - BUTTON */
        ImageView button_pausa = findViewById(R.id.pausa);
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the GIF and the flag change here; the running timer notices the flag on its
                // next tick, about 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });


       /**  BACK - BUTTON */
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Setting both flags, not just isPaused, makes the old timer cancel itself on its
               // next tick and return early from onFinish, so it cannot open MainActivity4 after
               // this screen has gone back.
               isPaused = true;
               isCanceled = true;


               if (sharedPref.getBoolean("voz", true)) {
                   String texto = ejercicio0Name;
                   ttsManager.initQueue(texto);
               }
               Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
               overridePendingTransition(0, 0);
               // finish closes only this screen; unlike the timer's finishAffinity path, the
               // activities below it in the task stay.
               finish();
            }
        });


        /**  SKIP - BUTTON */
        final ImageView buttonSkip = findViewById(R.id.right);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As with back, the running timer is stopped through the flags before
                // MainActivity4 is started here directly.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the screen becomes visible again, for example after returning
     * from the detail screen, whatever isPaused holds; the countdown itself stays paused until
     * Continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        /** Iniciar Gif */
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Only the animation stops here; this method leaves the countdown and its flags untouched.
        super.onStop();
        /** Parar Gif */
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the system back key never leaves directly; it opens the same exit
     * dialog as the close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**  DIALOGO: SALIR O CONTINUAR */
    private class DialogCerrarRutina {
        /**
         * Creating the object is enough to show the dialog, since the constructor ends with
         * show(); callers keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it, like the close
            // icon, with the countdown still paused.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            /**  IR A CLASES_B */
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without isCanceled the running timer would keep ticking after finish. Its
                    // onFinish would then open MainActivity4 over Clase6Nivel2Entreno5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**  TO SET BANNER ADS      */
    private void setUpBottomBanner() {
        // The built request marks only the device named by DEVICE_ID as a test device; requests
        // from other devices are unchanged.
        AdRequest.Builder adBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        AdRequest adRequest = adBuilder.build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad has no effect on the screen or the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a layout in which findViewById found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner follows the activity's lifecycle: paused in onPause, resumed in onResume
            // and destroyed in onDestroy.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the timer referenced last is cancelled; Continue cancels the previous one before
        // replacing the reference, so this is the one that may still be running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
