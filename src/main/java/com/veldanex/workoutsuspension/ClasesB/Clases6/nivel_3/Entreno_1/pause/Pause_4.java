/*
 * Runs a rest countdown that talks to its click handlers only through three shared fields:
 * isPaused and isCanceled, which make the live timer cancel itself at its next 100 ms tick, and
 * timeRemaining, which each unpaused tick updates. Continue clears both flags and builds a new
 * timer from timeRemaining, keeping the progress scale of the full duration. When a timer runs out
 * unpaused, it whistles and speaks the upcoming exercise name, each only if its preference allows,
 * then starts MainActivity4 and clears the task. Info, share, close and back stop the GIF and
 * pause, while the arrows and the exit button also set isCanceled before leaving.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.Clase6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.DialogInfoClases6Nivel3Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise: counts down 40 s, then opens MainActivity4. The user
 * can pause, resume, skip back to MainActivity3, skip ahead to MainActivity4, or leave the
 * routine.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Rest length in seconds, 40 after onCreate; duration * 10 is also the number of milliseconds
     * per progress unit in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back, and cleared only by Continue; once true, a
     * running timer cancels itself at its next tick and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit button as the screen is left, and reset by Continue; it
     * blocks the same timer paths as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick and the start value for the timer Continue
     * builds; it is still 0 before the first tick records anything.
     */
    private long timeRemaining = 0;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Sets up the views, the ad and the speech helper, then starts the first countdown; every
     * listener registered here reaches that countdown only through the shared flags and the
     * countDownTimer field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
         ImageView buttonInfoEjercicio = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Freezes the GIF and the countdown while the info dialog is open; closing the
                // dialog resumes nothing, so the user continues with the Continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno1(Pause_4.this);
            }
        });

        // Name spoken when going back to the previous exercise screen (MainActivity3).
        ejercicio0Name = this.getResources().getString(R.string.trx_02);

        // The title shows the upcoming exercise, the same name spoken when the countdown ends and
        // by the right arrow.
        ejercicioName = this.getResources().getString(R.string.trx_01);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Reads the same trx_01 string as the title, so the detail screen gets identical title and
        // description text.
        ejercicioDesc = this.getResources().getString(R.string.trx_01);


        // Asset file name, read into the GIF view below and passed to the detail screen as the
        // "gif" extra.
        ejercicioGif = "trx_01.gif";


        ejercicioVideo = "S8EtXsz4uhk";

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array, the form GifImageView.setBytes takes; if it
        // can't be opened or read, the empty catch leaves the view without an image and setup
        // continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints every opaque pixel of ejer4's icon in colorRojo, keeping only the icon's
        // shape.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final copies of the fields so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String url1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // isPaused is set first so the countdown stops while the detail screen is open;
                // otherwise onFinish could start MainActivity4 and clear the task behind it.
                Intent detailIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titulo1);
                detailIntent.putExtra("desc", desc1);
                detailIntent.putExtra("gif", gif1);
                detailIntent.putExtra("video", url1);
                startActivity(detailIntent);
            }
        });



        // The banner has to be assigned before setUpBottomBanner, which loads an ad into it at
        // once.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length as text; parsed to 40 seconds, which makes d below 40 * 1000 = 40000 ms.
        String equ = "40";

        duration = Integer.parseInt(equ);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the shrinking progress, 100 down to 0,
        // drains from the other side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int d = duration * 1000;

        countDownTimer = new CountDownTimer(d, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works through these flags: the next tick sees isPaused or isCanceled and
                // cancels the timer from inside. The display can therefore run up to one 100 ms
                // tick past the press.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer math with duration 40 gives a divisor of 400: 40000 ms maps to 100,
                    // 20000 to 50 and 399 to 0; the label truncates too, so 39999 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress((progress));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both preferences default to true, so an unset key still whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent third = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(third);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task, so
                // MainActivity4 becomes the only screen left. Back from there does not return to
                // the routine list.
                finishAffinity();
            }

        }.start();

        // Shows the leave dialog and pauses; dismissing it with its cross or continue button
        // leaves isPaused set, so the countdown stays stopped until Continue.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing before the chooser opens keeps the countdown from running out and
                // navigating away while the user shares.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; its first tick would
                // otherwise find them set and cancel it at once.
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;

                // The previous timer is also cancelled directly, in case it has not yet reached a
                // tick that cancels it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration rather than the resumed length,
                            // so the bar continues where it stopped: 20000 ms left gives 50 both
                            // before and after a pause.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress((progress));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent third = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(third);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops on its next tick, and timeRemaining keeps
                // the value Continue resumes from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set before leaving so the pending timer cancels on its next tick.
                // Without it, onFinish could later open MainActivity4 over MainActivity3.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent second = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(second);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The right arrow uses finish(), not finishAffinity(), so only this screen closes
                // and the activities below MainActivity4 stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent third = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(third);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the screen becomes visible; the countdown itself only restarts
     * through Continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed() is not called, so back never closes the screen; it opens the leave
     * dialog and pauses instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Leave-routine dialog built and shown entirely in its constructor; the created object is not
     * used afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the cross; on any dismiss-only path
            // isPaused stays true and the countdown waits for Continue.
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
                    // Stops the pending timer so that it does not open MainActivity4 after the
                    // user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(
                            new Intent(
                                    getApplicationContext(),
                                    Clase6Nivel3Entreno1.class));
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

    // Admob ads
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Banner found in onCreate before setUpBottomBanner runs, then paused, resumed and destroyed
     * along with the activity.
     */
    private AdView mBottomBanner;

    /**
     * Builds a request that marks DEVICE_ID as a test device, loads it, and attaches a listener
     * whose two callbacks are empty.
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

    /**
     * Banner resume and pause mirror the activity's, so the ad view is paused while the screen is
     * in the background.
     */
    @Override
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

    /**
     * countDownTimer holds the latest timer, either the first one or the last one built by
     * Continue, so cancelling it stops the current countdown before the banner is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
