/*
 * Shows a 40-second rest countdown for the exercise loaded in onCreate, then moves on to
 * MainActivity4, or back to MainActivity3 if the user asks. A CountDownTimer updates a seconds
 * label and a reversed progress bar every 100 ms. On completion it may whistle and speak the
 * exercise name, depending on the "pito" and "voz" preferences, before opening MainActivity4 and
 * closing the task's activities. The controls coordinate only through isPaused, isCanceled and
 * timeRemaining: anything that pauses lets the timer cancel itself on its next tick, and continue
 * builds a replacement from the saved time. The ad banner and GIF follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.Clase6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.DialogInfoClases6Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_11.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    //AD CONFIG
    private AdView mBottomBanner;
    /**
     * The Device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the left button goes back to MainActivity3.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * True after pause, info, share, close or back, and reset only by continue. Each tick of the
     * running timer checks it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the dialog's exit button, so neither onTick nor onFinish acts once
     * the screen is being left.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    /**
     * Last remaining time recorded by an unpaused tick, used as the length of the timer continue
     * creates. It is 0 before the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Rest length in seconds; it also scales remaining milliseconds into a percentage for the bar.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Clases
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF and countdown pause while the info dialog is open. The dialog variable
                // is assigned but never read.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno11 infodialog = new DialogInfoClases6Nivel2Entreno11(Pause_4.this);
            }
        });

        // Loaded first because it is only needed for the left button's announcement.
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView ejercicioText = findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // The whole asset is read into memory and handed to the view. On an IOException the
            // view stays empty and setup continues.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ICON TITLE
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // The red tint with SRC_IN recolors the whole icon while keeping its outline.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // INFO IMAGE
        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        // Local copies of the fields that the info listener sends to DetailActivityClases as the
        // titulo, desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the detail screen closes and only resumes
                // through continue.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the ad into the banner just looked up; the banner must not be null here.
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //PROGRESS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String temp = "40";
        // Parses to 40 seconds.
        duration = Integer.parseInt(temp);

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar empty toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //ttsmanager initialization
        ttsManager = new TTSManager();
        // Initialized before the timer, since its finish callback and the buttons queue speech on
        // it.
        ttsManager.init(this);
        // 40 times 1000 gives 40000 ms as the first countdown length.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds via integer division; 10999 ms shows "10".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent left with divisor 400: 30000 ms gives 75 and 10000 ms gives 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer stops for good; continue supplies a new
                    // one.
                    cancel();
                }
            }

            public void onFinish() {
                // A finish that arrives after pausing or leaving must not open the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Empties the bar, since the final tick may have left it above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this and the lower activities of the same affinity, so back from
                // MainActivity4 does not land on this rest screen.
                finishAffinity();
            }
        }.start();

        // BUTTON X
        final ImageView buttonX = findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is already showing when the countdown is paused here, because
                // creating it does not wait for the user.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // The shared text goes out through the system chooser while the countdown stays
                // paused.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Restarts the GIF and clears both flags before the new timer begins, so its first
                // tick is not cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies timeRemaining, which the new timer then keeps updating as it runs.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the previous timer in case it has not cancelled itself yet.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so 15000 ms left resumes the
                            // bar at 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Hands off to MainActivity4 exactly as the first timer does.
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //PAUSA
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer notices it on its next tick, within 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BUTTON LEFT
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags keeps a pending tick or finish from acting; finish() closes
                // only this screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise being returned to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BUTTON RIGHT
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Skipping forward announces the exercise that the countdown would have led
                    // to.
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is stopped while the screen is hidden.
        gifImageView.stopAnimation();
    }

    // MY DIALOG CLASS
    private class DialogCerrarRutina {

        /**
         * Constructing the dialog also shows it; the outer screen's flags are reachable because
         * this is an inner class.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses it, which like its close and continue buttons
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels first so the suspended timer cannot act, then finishes and opens the
                    // class screen for this workout.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown restarts only through the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it opens the close dialog and pauses.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    //ADS
    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // DEVICE_ID is registered as a test device on the request.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events do not change the screen.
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
            // Keeps the banner's pause and resume in step with the activity.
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
        if (countDownTimer != null) {
            // The field holds the newest timer, so cancelling it covers one that continue has
            // replaced.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Frees the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}
