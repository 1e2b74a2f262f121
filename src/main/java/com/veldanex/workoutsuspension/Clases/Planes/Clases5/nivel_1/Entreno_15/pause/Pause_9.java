/*
 * Runs a 40-second countdown pause screen that shows an exercise name, its looping asset GIF and a
 * bottom banner ad, then moves on to MainActivity9. A project CountDownTimer ticks every 100 ms
 * and updates the text and a reversed progress bar. The click handlers and the back key share the
 * isPaused and isCanceled flags: the running timer checks them on each tick and cancels itself,
 * and its finish step does nothing while either is set. timeRemaining keeps the last ticked value
 * so the continue button can start a fresh timer from that point. The left and right buttons jump
 * to MainActivity8 or MainActivity9, and the close button or back key opens a dialog that can
 * leave for Clase5Nivel1Entreno15.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//------------------------------------------------------------------------------------------------------ PAUSE AD
public class Pause_9 extends AppCompatActivity {
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //--------------------------------------------------------------------------------------------------- PAUSE
    //>---------------------------> BOTTOM TIMER
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, updated on every tick.
     */
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; the tick handlers also divide by it to
     * scale the progress bar.
     */
    private int duration;

    /**
     * Read on every finish and button press for the "pito" and "voz" booleans, which both default
     * to true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that leaves the countdown or stops the GIF; only the continue button
     * clears it, so closing a dialog or returning from another screen leaves the countdown
     * stopped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and dialog exit handlers so the timer stops and cannot navigate again
     * once this screen is being left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    /**
     * Spoken only by the left button before MainActivity8 opens; the other name fields feed the
     * title, the detail screen and the finish speech.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    //---------------------------------------------------> onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //--------------------------------------------------------------------->> DIALOG INFO EJERCICIOS
        ImageView dialogInfoClases = findViewById(R.id.buttonInfoClases);

        dialogInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown while the info dialog
                // is open; it stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno15(Pause_9.this);
            }
        });

        //------------------------------------------------------------------------------------------------------ Ex
        ejercicio0Name = (getResources().getString(R.string.z55));
        ejercicioName = (getResources().getString(R.string.z64));
        ejercicioDesc = (getResources().getString(R.string.Desc_z64));
        ejercicioGif = ("z64.gif");
        ejercicioVideo = ("kJTcAzsC1Go");

        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        //------------------------------------------------------------------------------------------------------ GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the view stays without an
        // animation; the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //-------------------------------------------------------> ICON EJER
        ImageView icon = findViewById(R.id.ejer9);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //-------------------------------------------------------> IMAGEN
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //--------------------------------------------------------------------->> DETALLES Ejercicios
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // The listener reads the final copies above, so the detail screen gets the same four
        // values that onCreate set.
        LinearLayout intentDetalles = findViewById(R.id.info);
        intentDetalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown first so the timer cannot reach
                // its finish and open the next screen meanwhile.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //---------------------------------------------------------------------->> AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so timerDuration below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes its fill run from the opposite end while the
        // progress value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //-----------------------------------------------------------> EJERCICIO RUTINA
        long timerDuration = duration * 1000;
        // Ticks every 100 ms. Pausing never cancels this timer directly: the next tick sees a flag
        // and calls cancel() on itself, so the display freezes within about one tick.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms remaining shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 400, so 40000 ms gives 100 at the start, 20000 ms gives 50
                    // and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Updated only on unpaused ticks, so after a pause it holds the last displayed
                    // moment for the continue button.
                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or skip, which would
                // otherwise open MainActivity9 a second time.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Clears the bar because the last tick can leave it above zero, for example 0
                // after 399 ms but 1 after 400 ms.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities beneath this one in the task, unlike
                // the left and right buttons, which finish only this screen.
                finishAffinity();
            }
        }.start();

        //---------------------------------------------------------------------------------------------> Cerrar Activity
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the pause flag is set; the countdown still stops at
                // its next tick, and dismissing the dialog does not resume it.
                new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //---------------------------------------------------------------------------------------------> Texto Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //---------------------------------------------------------------------------------------------> BOTON Continuar, Pause y Restart

        //---------------------------------------------------> btnWeiter
        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, so a second timer cannot be started on
                // top of the first one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer run even if an earlier handler
                // had set it.
                isCanceled = false;

                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer before replacing it, so that a timer that has not yet
                    // stopped itself does not keep ticking next to the new one.
                    countDownTimer.cancel();
                }
                // Same tick arithmetic as the first timer, but it runs from timeRemaining. After a
                // pause at 25300 ms, the display continues from "25" and the bar from 63.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration still holds 40, so the bar keeps the scale of the full
                            // countdown and does not restart at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }


                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //---------------------------------------------------> btnPausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the running timer cancels itself on its next tick and keeps
                // timeRemaining at the value from the previous tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //---------------------------------------------------> btnLeft
        ImageView buttonGoBack = findViewById(R.id.left);
        buttonGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and its finish cannot open
                // MainActivity9 after this handler has moved to MainActivity8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name read from R.string.z55 as MainActivity8 opens.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //---------------------------------------------------> btnRight
        ImageView buttonForward = findViewById(R.id.right);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown; it speaks and opens the same target as a normal
                // finish, but it finishes only this activity and plays no whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    //--------------------------------------------------------------------------------------------------> Cuadro de Dialogo
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in its constructor, so creating an instance is enough to
         * show it. Its buttons reach the activity's fields through the inner class.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it just like the cancel and
            // continue buttons. In each case isPaused stays set and the countdown stays stopped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown canceled so a tick or finish arriving before the
                    // activity is gone cannot navigate anywhere.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    // Uses the application context because this activity is already finishing when
                    // the workout screen is started.
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class);
                    startActivity(intent);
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

    //---------------------------------------------------------------------------------------------> OnStart
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF. The flags and the timer are left alone, so after a pause the
        // animation can run while the countdown stays stopped.
        gifImageView.startAnimation();
    }

    //---------------------------------------------------------------------------------------------> OnStop
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //---------------------------------------------------------------------------------------------> BACK
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen does not close, and only the dialog's
        // exit button leaves it.
        new DialogCerrarRutina(Pause_9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //---------------------------------------------------------------------------------------------> BOTTOM AD
    private void setUpBottomBanner() {

        // A single request is built and loaded once, from onCreate; the listener attached after it
        // has empty callbacks.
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

    //---------------------------------------------------------------------------------------------> BANNER
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls that happen when the banner view was never found.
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
        // Stops the timer when the activity is destroyed so that a later finish cannot start
        // MainActivity9 from a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
