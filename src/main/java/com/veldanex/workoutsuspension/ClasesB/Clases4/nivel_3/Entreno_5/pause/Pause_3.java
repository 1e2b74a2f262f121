/*
 * Runs a 50-second countdown screen that shows the upcoming exercise's name and looping GIF, then
 * opens MainActivity3 with an optional whistle and spoken exercise name. The two flags isPaused
 * and isCanceled are shared by every button handler and by the timer callbacks: handlers set them,
 * and the next tick cancels the running timer. The last ticked value is kept in timeRemaining, so
 * the continue button can start a fresh timer from that point. The left and right arrows skip to
 * MainActivity2 or MainActivity3 at once. Closing goes through a confirmation dialog that either
 * resumes nothing or returns to Clase4Nivel3Entreno5.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Shows the remaining whole seconds, written on every active tick.
     */
    private TextView textView;
    /**
     * Holds progress as millisUntilFinished divided by duration*10, so it falls from 100 at the
     * start toward 0.
     */
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor for the progress value, so both countdown
     * timers depend on it staying the same.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate before any handler can queue speech.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; the next tick sees it and cancels the
     * timer, and onFinish then skips navigation.
     */
    private boolean isPaused = false;
    /**
     * Only one timer is meant to run at a time; each new timer replaces the previous one after
     * cancelling it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left on purpose, so a late tick or finish does not start
     * another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is spoken when going back; the other four are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    //CUENTA DE PRUEBA PARA ANUNCIOS
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Restarts the GIF when the screen becomes visible again; gifImageView is already assigned by
     * onCreate, which runs first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while hidden so it does not animate off screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown as well as the GIF, and resuming needs the
        // continue button.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno5(Pause_3.this);
            }
        });

        // The exercise text comes from string resources, and the GIF and video identifiers are
        // fixed here.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole asset into memory for GifImageView; if the asset cannot be opened, the
        // view stays empty and the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies are captured by the click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout gif = (LinearLayout) findViewById(R.id.info);
        gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets title, description, GIF file and video id as extras; the
                // countdown is paused first so it does not finish while that screen is open.
                Intent in  =  new  Intent(Pause_3.this,  DetailActivityClases.class );
                in.putExtra("titulo", titu);
                in.putExtra("desc", des);
                in.putExtra("gif", g);
                in.putExtra("video", v);
                startActivity(in);
            }
        });

        // Buscar el Banner Bottom en el layout
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView preparate = (TextView)findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // The default preferences are read for "pito" (whistle) and "voz" (voice), and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracionName = ("50");
        duration = Integer.parseInt(duracionName); // duración en segundos

        progressBar = findViewById(R.id.progressBar);
        // Rotation by 180 degrees makes the bar empty from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example 50 * 1000 = 50000 ms; with 100 ms ticks, progress starts at 50000 / 500 =
        // 100 and reaches 50 at 25000 ms.
        long millisInFuture = (duration) * 1000;

        // countDownTimer is still null here on a first create; the check keeps a previous timer
        // from running alongside the new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // When a flag is set, this tick only cancels the timer, so textView and
                    // timeRemaining keep the value from the last active tick.
                    if (!isPaused && !isCanceled) { //checking if function paused or canceled or not
                        textView.setText(String.valueOf(millisUntilFinished / 1000)); /* remaining seconds */
                        progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // If the run was paused or cancelled, finishing does nothing, so no second
                    // activity is launched.
                    if (isPaused || isCanceled) return;
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext()); //Elije el pitido cuando acaba el CountDownTimer
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        final String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);
                    final Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this screen together with the activities beneath it in
                    // the task, unlike the arrow buttons, which only finish this one.
                    finishAffinity();
                }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown is paused; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_3.this);
                //Detenemos el gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Sharing pauses the countdown so it does not finish while the chooser is open.
            public void onClick(View v) {
                //Detenemos el gif
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a second running timer is never created from here.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSay);
                }
                //Reanudamos el gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last active tick; for example, pausing at 32400 ms starts a new
                // timer of 32400 ms, and progress continues from 32400 / 500 = 64.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled before replacement in case its tick has not yet run
                // since the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The callbacks match the first timer, so a change to the tick or finish logic has
                // to be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { //checking if function paused or canceled or not
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); /* remaining seconds */
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the running timer stops on its next tick, within about 100
        // ms.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detenemos el gif
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSay);
                }
            }
        });

        // Going back cancels the countdown for good and opens the previous exercise screen,
        // announcing its name.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                final Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping ahead cancels the countdown and opens the same next screen that onFinish would
        // open.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                final Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Back does not call super, so it never leaves directly; it shows the close dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        //Detenemos el gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Configurar y cargar el Banner Bottom de Admob //
    private void setUpBottomBanner() {
        // Crear un objeto AdRequest
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Cargar el AdView con el objeto AdRequest
        mBottomBanner.loadAd(adRequest);
        // Agregar un Listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed in
     * onDestroy.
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
     * Cancels the timer so its callbacks cannot open MainActivity3 after this screen is gone.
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

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    //MENSAJE DE CUADRO DE DIALOGO CERRAR RUTINA
    @SuppressLint("SetTextI18n")
    private class DialogCerrarRutina {
        /**
         * Builds a title-less, transparent-background dialog each time it is constructed;
         * constructing it is enough to show it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The close and continue buttons only dismiss, leaving isPaused true until the
            // continue button on the screen is pressed.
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
                    // isCanceled is set before finishing so that neither timer callback navigates
                    // afterwards.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the routine's overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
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
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
}
