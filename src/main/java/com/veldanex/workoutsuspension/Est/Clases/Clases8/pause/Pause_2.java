/*
 * Runs a 30-second get-ready countdown before an exercise: it shows the exercise title, an
 * animated GIF read from assets and a banner ad, and counts down with a timer whose ticks update a
 * seconds label and a progress bar. Two shared flags steer the timer: isPaused (set by Pause,
 * Info, Share, Close and Back) and isCanceled (set by the arrows and the exit dialog) make the
 * running timer cancel itself on its next tick and make its finish do nothing. Continue clears
 * both flags and starts a fresh timer from the last remaining time saved by onTick. When a timer
 * finishes unpaused, it may whistle and speak the exercise name, then opens MainActivity2 and
 * closes this screen along with those beneath it.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases8.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.Clases.Clases8.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Eight exercise icons from the layout; this screen hides all of them right after looking them
     * up.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read on every tick and in onFinish; once set, only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Unlike isPaused, nothing but Continue clears it, and the screens that set it leave this
     * activity right away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by an unpaused tick, and the starting point for the timer
     * Continue creates; 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds, used for the timer total and as the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every findViewById below reads from this layout, so it must be set first.
        setContentView(R.layout.activity_clase_ejercicio);

        //------------------     INFO DEL EJERCICIO   ------------------//
        ejercicio0Name = getResources().getString(R.string.est_15);
        // ejercicio0Name is the previous exercise, spoken by the left arrow; ejercicioName is the
        // upcoming one, shown as the title, spoken when the countdown ends or on the right arrow,
        // and sent to the detail screen.
        ejercicioName = getResources().getString(R.string.est_16);
        ejercicioDesc = getResources().getString(R.string.Desc_est_16);
        // The asset file name is read below and is also sent to the detail screen with the video
        // id.
        ejercicioGif = "est_16.gif";
        ejercicioVideo = "odv9Dx2dkv0";
        //------------------     INFO DEL EJERCICIO   ------------------//

        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //-----------------     ANIMACION     -----------------//
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be opened or read, the IOException is swallowed, the GIF view
            // stays empty and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        //-----------------    IMAGEN TITULOS     -----------------//
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and fills it with the red color.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //-----------------    IMAGEN EJERCICIO     ---------------//
        ImageView imageView = findViewById(R.id.image);
        int imageResource = R.drawable.est_clases_08;
        imageView.setImageResource(imageResource);

        //-----------------   INFORMACION DEL EJERCICIO   ---------------//
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Halts the countdown at its next tick; after returning from the detail screen it
                // stays halted until Continue is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //-----------------     ANUNCIOS     -----------------//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //----------------------     PITO y VOZ     -----------------------//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 30, so total is 30 * 1000 = 30000 ms and the progress divisor below is 300.
        String tiempo = "30";
        duration = Integer.parseInt(tiempo);

        //----------------------     CONTADOR     -----------------------//
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //----------------------     TEXT TO SPEECH     -----------------------//
        ttsManager = new TTSManager();
        // Initialised with this activity; spoken cues are queued through initQueue.
        ttsManager.init(this);

        //-----------------   TIEMPO CUENTA ATRAS   --------------//
        long total = duration * 1000;
        // Kept in countDownTimer so Continue can replace it and onDestroy can cancel it.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly: the next tick sees a flag and calls
                // cancel(), so label and bar freeze at their last values and timeRemaining keeps
                // the last unpaused reading.
                if  (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29950 ms shows 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 30 the divisor is 300: 30000 ms gives 100, 15000 ms gives 50,
                    // 299 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // A finish arriving after a pause or after leaving via an arrow or the exit dialog
                // must not whistle, speak or open the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(String.valueOf(textoVoz));

                }
                progressBar.setProgress(0);
                Intent intent2 = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so Back from MainActivity2 does not land on this pause.
                finishAffinity();
            }
        }.start();

        //-----------------     BOTON CERRAR     -----------------//
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so after either the
                // countdown stays halted until Continue is tapped.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //-----------------     BOTON COMPARTIR     -----------------//
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing halts the countdown as well; onStart restarts the GIF on return, but not
                // the timer.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //-----------------     BOTON CONTINUAR     ---------------//
        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after something set isPaused, which includes Info, Share, Close and
                // Back as well as Pause.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(String.valueOf(textoVoz));
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be clear before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;


                // The old timer may not have ticked since the pause; with the flags now cleared it
                // would keep running, so it is cancelled here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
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
                        // Same guard and the same end-of-pause steps as the first timer's
                        // onFinish.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        String textoVoz = ejercicioName;
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(String.valueOf(textoVoz));
                        }

                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //-----------------     BOTON PAUSA     -----------------//
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer notices it on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(String.valueOf(textoVoz));
                }
            }
        });
        //----------------------     FLECHAS     ----------------------//
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well makes the timer cancel at its next tick and its
                // onFinish return early, even if it fires before this activity is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces the previous exercise and reopens MainActivity1.
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent2 = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // Plain finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The right arrow skips the rest of the pause and goes straight to
                    // MainActivity2.
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent2 = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    //-------------------- ON START ----------------------//
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation each time the screen becomes visible; the countdown is not
        // resumed here.
        gifImageView.startAnimation();
    }
    //-------------------- ON STOP ----------------------//
    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops whenever the screen is no longer visible.
        gifImageView.stopAnimation();
    }
    //------------------------  FUNCION BACK  -------------------//
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back opens the exit dialog and halts the countdown
        // instead of closing the screen.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //-------------------- BANNER ----------------------//
    private void setUpBottomBanner() {
        // Builds the request, loads it, then attaches a listener whose callbacks do nothing.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
    //-------------------- ANUNCIOS ----------------------//
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused in step with the activity.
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
        // Cancelling here keeps a pending tick or finish from touching views or starting
        // MainActivity2 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //----------------------     DIALOGO CERRAR RUTINA     ----------------------//
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog4 = new Dialog(context);
            dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses it, leaving the countdown halted.
            dialog4.setCancelable(true);
            // The transparent window background lets the layout's own shape show through.
            dialog4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog4.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog4.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog4.findViewById(R.id.buttonSalir);
            Button buttonCont = dialog4.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog4.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the halted timer from finishing; finish() does not stop
                    // this method, so Clase8Activity is still started afterwards.
                    isCanceled = true;
                    dialog4.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase8Activity.class);
                    startActivity(intent);
                }
            });
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; resuming the countdown still needs the Continue button.
                    dialog4.dismiss();
                }
            });
            dialog4.show();
        }
    }
}
