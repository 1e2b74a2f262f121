/*
 * Runs a countdown screen between two exercises of class 17. It shows and animates the upcoming
 * exercise and counts down from 40 with a progress bar. When the count ends it can whistle and
 * speak the name, then opens MainActivity15. Two flags control the timer: buttons, dialogs and the
 * back key set isPaused or isCanceled, and each timer tick checks them and cancels itself. That
 * leaves timeRemaining for the continue button to start a fresh timer from. Left and right skip
 * straight to MainActivity9 or MainActivity15. Info, share, pause and the close dialog only pause,
 * and the count resumes only through continue.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.Clase17Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.DialogInfoClases17;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases17.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Every interruption sets this flag, and only the continue button clears it. A tick that finds
     * it true cancels the running timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * This flag is set when leaving the screen through left, right or the exit dialog, so a late
     * onFinish returns without starting another activity.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last unpaused tick, and the continue button uses it as
     * the new timer's length. It stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * The countdown length, used both for the millisecond total and for scaling the progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken when going back with the left button; ejercicioName is spoken when
     * moving on.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * This id is passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is opened after pausing, and closing it does not clear isPaused, so
                // the count stays stopped until continue is pressed.
                new DialogInfoClases17(Pause_15.this);
            }
        });

        // trx_14 and trx_22 are the ninth and tenth rows of DialogInfoClases17. The description
        // reuses the name resource.
        ejercicio0Name = getResources().getString(R.string.trx_14);
        ejercicioName = getResources().getString(R.string.trx_22);
        ejercicioDesc = getResources().getString(R.string.trx_22);
        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";

        // Icons 11–15 are hidden to match the ten rows the info dialog shows.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Ejercicio titulo
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        //Ejercicio Imagen
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        //Iconos
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo, marking the tenth icon.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        //Ejercicio info
        final String titulo  = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //----------------------------Contador

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // The callbacks read the "pito" and "voz" keys, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This parses to 40, which the code treats as seconds when it multiplies by 1000 below.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The manager is initialised before any button handler or timer callback can call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer is created with the total in milliseconds (40 × 1000 = 40000) and 100 as its
        // interval argument.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows "39". Progress is 39999 / 400
                    // = 99, and at 20000 ms it is 50, falling toward 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {cancel();}
            }
            public void onFinish() {
                // This guard stops a timer that ends after a pause or exit from opening the next
                // screen.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(Pause_15.this.getApplicationContext());}
                if(sharedPref.getBoolean("voz", true)) {String sText = ejercicioName;
                    ttsManager.initQueue(sText);}
                progressBar.setProgress(0);
                Intent intent = new Intent (Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity15 does not return to this screen or earlier ones.
                finishAffinity();
            }
        }.start();

        //----------------------------Botones
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This shows the exit dialog and pauses, and the count resumes only through
                // continue.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser. The screen stays paused when the
                // user comes back.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //-------------Botones control contador
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {String sText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sText);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so it cannot fire callbacks
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The original duration still scales progress, so resuming with 20000
                            // ms left continues at 50 instead of restarting the bar full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {cancel();}
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sText = ejercicioName;
                            ttsManager.initQueue(sText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent (Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer stops itself on its next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {String sText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sText);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes the old timer cancel on its next tick and ignore
                // onFinish. finish() closes only this screen, unlike the finishAffinity used when
                // the countdown ends.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {String sText = ejercicio0Name;
                    ttsManager.initQueue(sText);}
                Intent intent = new Intent (Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // This reaches the same destination the countdown would, but at once.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {String sText = ejercicioName;
                    ttsManager.initQueue(sText);}
                Intent intent = new Intent (Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts each time the screen becomes visible; this does not change the
        // timer flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops when hidden; the countdown keeps running unless a flag was set.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its buttons can set isCanceled and call the activity's finish and
     * startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Both this icon and Continuar only dismiss, leaving isPaused true, so the count waits
            // for the continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();}
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a pending onFinish cannot open MainActivity15
                    // after the user leaves for Clase17Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase17Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();}
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // addTestDevice marks DEVICE_ID as a test device for this request. The listener's
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner, guarded in case the view was not found.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer callbacks from starting MainActivity15 after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }

}
