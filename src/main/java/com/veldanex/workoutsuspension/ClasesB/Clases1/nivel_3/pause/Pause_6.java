/*
 * Shows a 40-second rest screen between workout screens: it displays the coming exercise's name,
 * GIF and level picture and counts down on a label and a progress bar. At the end of the count it
 * whistles and speaks the exercise name as the "pito" and "voz" settings allow, then opens
 * MainActivity6 and closes the task's affinity stack. The shared isPaused and isCanceled flags let
 * any button stop the current timer at its next tick and block its onFinish. timeRemaining carries
 * the time left into a new timer built by continue. The arrows jump to MainActivity5 or
 * MainActivity6, and a banner ad follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.DialogInfoClases1Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    // ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, 40 after onCreate; it also sets the progress scale,
     * millisUntilFinished / (duration * 10).
     */
    private int duration;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name comes from trx_03 and is spoken only when the left arrow opens MainActivity5;
     * the rest describe the coming exercise.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * True after pause, info, details, share, close or back; the running timer cancels on its next
     * tick and its onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving through an arrow or the dialog's exit button; continue resets it together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last unpaused tick's remaining milliseconds, 0 before the first tick; continue builds its
     * timer from this value.
     */
    private long timeRemaining = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the count before the info dialog; it stays stopped after the dialog
                // closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases1Nivel3 dialog = new DialogInfoClases1Nivel3(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_04);
        // Uses the same string resource as the name, so the detail screen gets the name as its
        // description.
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array; an IOException is caught and ignored, so
            // the GIF view gets nothing and onCreate carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Local copies captured by the listener; the intent gets these values even if the fields
        // change later.
        String titulo2 =  ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 =  ejercicioGif;
        String video2 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from reaching onFinish and leaving while
                // DetailActivityClases is open.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is found, since it loads the ad into that view.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Settings are read at each use with default true, so whistle and speech are on unless
        // turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // TTS is set up before the timer starts, because onFinish and the buttons queue phrases on
        // it.
        ttsManager.init(this);
        // 40 * 1000 = 40000 is computed in int arithmetic and then stored as a long.
        final long millisInFuture = duration * 1000;
        // Project CountDownTimer helper with a 100 ms step.
        timer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works from inside the timer: while a flag is set the next tick cancels
                // it, and timeRemaining keeps the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division, for example 27800 ms shows 27.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For example 10000 / (40 * 10) = 25, a quarter of the bar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the timer is paused or canceled, stop the onTick method
                    cancel();
                }
            }

            public void onFinish() {
                // Returns if the count was paused or left, so nothing plays and no screen opens.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio =  ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities under it with the same
                // affinity, so back from MainActivity6 does not lead here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows from its constructor; the count is paused whatever the user
                // then picks.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown pauses, then a fixed store-page link is offered as plain text
                // through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioContinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioContinue);
                }
                gifImageView.startAnimation();
                // Both flags must be false before start, or the first tick would cancel the new
                // timer straight away.
                isPaused = false;
                isCanceled = false;
                // For example, a pause at 15600 ms resumes showing 15 and progress 15600 / 400 =
                // 39.
                long timeRemainingResult = timeRemaining;
                if (timer != null) {
                    // The previous timer is cancelled before its reference is overwritten; it has
                    // normally already stopped itself on a paused tick.
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(timeRemainingResult, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 40 seconds, so the bar continues
                            // from where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the timer is paused or canceled, stop the onTick method
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag and the GIF change here; the timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioStop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioStop);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // The next tick cancels the running timer, and its onFinish returns without
                // opening MainActivity6.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent left = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(left);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike finishAffinity at the end of the
                // countdown.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Stops the running countdown so its onFinish does not start MainActivity6 a
                // second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio =  ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Same target as the end of the count, reached at once and without a whistle.
                Intent right = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(right);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible; the countdown is left as it is.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Stops only the GIF; the countdown is not paused.
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Back button asks whether to leave the routine
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only opens the dialog and pauses the count.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Anuncios
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd and both of its callbacks are empty.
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
        // Resume the AdView.
        super.onResume();
        // The AdView is resumed together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();

        if (mBottomBanner != null) {
            // The AdView is paused together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (timer != null) {
            // Stops a running count so its onFinish cannot open MainActivity6 after this screen is
            // destroyed.
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Its constructor builds and shows the exit dialog; no reference to the instance is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without restarting the countdown.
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
                    // Blocks the paused timer from navigating, then closes this screen and opens
                    // Clase1ActivityNivel_3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the count stays paused until the screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
