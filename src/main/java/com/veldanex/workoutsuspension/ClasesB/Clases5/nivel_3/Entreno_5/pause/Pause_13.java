/*
 * Runs a 50-second rest countdown before the next exercise in a workout sequence. The screen shows
 * that exercise's title and an animated GIF read from assets. A 100 ms CountDownTimer updates a
 * seconds label and a rotated progress bar. When it finishes, it whistles and speaks the exercise
 * name if those preferences are on, then opens MainActivity13 and finishes the task's activities.
 * Every control works through the shared isPaused and isCanceled flags and the saved
 * timeRemaining: a paused or canceled timer cancels itself on its next tick, and continuing starts
 * a new timer from timeRemaining.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.Clase5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.DialogInfoClases5Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_5.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Registered as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds, set to 50 in onCreate; it is also the divisor in the progress
     * formula, so it must stay nonzero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause, back, left and right handlers and cleared only
     * by continuar; while true, ticks cancel the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through left, right or the exit dialog; like isPaused, it blocks
     * ticks and onFinish, and continuar resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on a live tick, so a restart from here can be up to one 100 ms
     * interval behind the real remaining time.
     */
    private long timeRemaining = 0;
    /**
     * Exercise texts assigned in onCreate; ejercicio0Name is spoken only by the left button,
     * before it moves back to MainActivity12.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Builds the screen, wires every control and starts the first countdown; the timer is created
     * after sharedPref, progressBar, textView and ttsManager are assigned because its callbacks
     * read all four.
     */
    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info  = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the countdown stops on its
        // next tick.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(Pause_13.this);
            }
        });

         ejercicio0Name = this.getResources().getString(R.string.trx_10);
         ejercicioName = this.getResources().getString(R.string.trx_12);
         ejercicioDesc = this.getResources().getString(R.string.trx_12);
         ejercicioGif = "trx_12.gif";
         // Video identifier passed unchanged to DetailActivityClases through showDetail.
         ejercicioVideo = "0ClPx1LCoBg";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory before animating; if the asset cannot be opened or
        // read, the IOException is dropped and the view shows no animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous detail listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                showDetail(titu, des, g, v);
            }
        });

        // Must be assigned before setUpBottomBanner, which loads the ad into this view.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TextViewDePausa
        TextView textContador =  (TextView)findViewById(R.id.textPausa);
        textContador.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 50-second pause, which becomes 50,000 ms below.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking fill drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened: 50 * 1000 = 50,000 ms, far below int overflow.
        long timerDuration = duration * 1000;
        long interval = 100; // interval in milliseconds

        countDownTimer = new CountDownTimer(timerDuration, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 12,900 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration * 10 (500 here) gives a percentage of the full pause:
                    // 50,000 ms gives 100, 25,000 gives 50 and 400 gives 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // Save remaining time
                } else {
                    // A paused or canceled timer stops itself here, and timeRemaining keeps the
                    // last live value for continuar.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Prevents navigating away when a pause lands just before the end.
                if (isPaused || isCanceled) return;

                // Both "pito" and "voz" default to true, so the whistle and speech play unless the
                // user has switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_13.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {//Cuando termine la pausa, someter a la fila de pronuncias un texto con la siguiente línea.
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                progressBar.setProgress(0);

                // The next exercise screen opens with no animation, and finishAffinity finishes
                // this activity and the ones below it in the task that share its affinity.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first, and then the countdown is paused; closing the dialog
                // does not clear isPaused.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; it also pauses the countdown so it
                // does not finish while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the countdown is running, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;
                // Start Timer
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer has usually cancelled itself already; cancelling it again makes
                // sure only one timer drives the UI.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start the timer again with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, interval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // Save remaining time
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: whistle, announcement, then a jump to
                        // MainActivity13.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_13.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Parar Timer
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it and cancels on its next
                // tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the current timer can neither tick nor
                // finish; finish() closes only this screen, unlike the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String second = ejercicio0Name;
                    ttsManager.initQueue(second);
                }

                Intent intent1 = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the next exercise immediately, speaking
                // its name as the timer would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName ;
                    ttsManager.initQueue(name);
                }

                Intent intent1 = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF each time the screen becomes visible, whatever the value of isPaused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    /**
     * Stops the GIF while the screen is hidden; the countdown itself is not touched here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of the default navigation and pauses the countdown.
     */
    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog in its constructor; as an inner class it can set isCanceled
     * and finish the activity. The close and continue buttons only dismiss it, leaving the
     * countdown paused until continuar is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView BottonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button BottonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button BottonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            BottonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            BottonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps the stopped timer from acting before the screen
                    // finishes and Clase5Nivel3Entreno5 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno5.class));

                }
            });
            BottonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Admob

    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID as a test device and loaded into the banner assigned
        // in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener has empty callbacks, so ad events do not change the screen.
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
     * Packs the four values under the keys titulo, desc, gif and video and opens
     * DetailActivityClases; callers set isPaused first so the countdown does not finish while the
     * detail screen is shown.
     */
    private void showDetail( String title, String descr,String gif, String video) {
        Intent intent = new Intent(this, DetailActivityClases.class);
        intent.putExtra("titulo", title);
        intent.putExtra("desc", descr);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);
        startActivity(intent);
    }



    /**
     * Resumes the banner along with the activity; the null check covers the case where onCreate
     * did not get as far as assigning it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the timer so no tick or finish callback runs against a destroyed activity, then
     * releases the banner.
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
