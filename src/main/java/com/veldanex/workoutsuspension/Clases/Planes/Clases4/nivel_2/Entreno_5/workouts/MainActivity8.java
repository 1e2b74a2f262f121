/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise texts and an
 * asset GIF, wires the buttons and starts a 45-second countdown that updates a label and a
 * progress bar every 100 ms. The flags isPaused and isCanceled are shared by the click handlers
 * and the timer callbacks. Any handler that sets isPaused makes the running timer cancel itself on
 * its next tick, leaving the last remaining time in timeRemaining, which the continue button uses
 * to start a fresh timer. When the countdown ends or the right arrow is pressed, the screen moves
 * to Pause_9 after an optional whistle and speech; the left arrow moves to Pause_8.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
    /**
     * Exercise length in seconds, set to 45 in onCreate; it is also the base of the progress
     * divisor, so it must be nonzero before the first tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the GIF or leaves the screen, and read by the timer
     * callbacks, which stop counting while it is true; only the continue button sets it back to
     * false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left, so a tick or finish that races with navigation never
     * starts a second transition.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds written by a running tick; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;

    //ADViews
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //ejercicio
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


//--------------------------------dialog_Info------------------------------------------------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed here; nothing in this class clears isPaused
                // afterwards except the continue button.
                new DialogInfoClases4Nivel2Entreno5(MainActivity8.this);

            }
        });

//---------------------------------Ejercicio-------------------------------------------------------
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name, read below and also forwarded to the detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        // Name of the following exercise, spoken when moving on to Pause_9.
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // An unreadable asset is swallowed, leaving the GIF view empty while the rest of the
        // screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejercicio1 = findViewById(R.id.ejer8);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);

//-------------------------------Tool1--------------------------
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the four exercise values to the detail screen under these keys.
                Intent detailIntent = new Intent(MainActivity8.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", ejercicioName);
                detailIntent.putExtra("desc", ejercicioDesc);
                detailIntent.putExtra("gif", ejercicioGif);
                detailIntent.putExtra("video", ejercicioVideo);
                startActivity(detailIntent);
            }
        });
//--------------------------Reloj/continuar/pausa-----------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 45 seconds.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags; isCanceled is reset too, although the handlers that
                // set it also finish the activity.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisUntilFinished = MainActivity8.this.timeRemaining;

                // Stops any old timer object before the field is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, rounded down: 44999 ms shows 44.
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50, and the value reaches 0 as time runs out; integer division
                            // drops the remainder.
                            int progress_display = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress_display);
                            MainActivity8.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A paused timer calls cancel on itself at its next tick, at most
                            // about 100 ms after the pause, without overwriting timeRemaining.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // Guards against a finish that arrives after a pause or exit, which would
                        // otherwise open the next pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = String.valueOf(getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                // The timer is not cancelled here; it stops on its next tick when it sees this
                // flag.
                isPaused = true;

            }
        });
//-----------------------siguiente/open pause----------------------------

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(v -> {
            isPaused = true;
            // Marks the exit before leaving, so the timer that is still running cannot also call
            // onCountdownFinish.
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String txt = getResources().getString(R.string.pausa);
                String txt2 = ejercicioName;
                // Announces the current exercise name, unlike the right arrow and the natural
                // finish, which announce the next one.
                ttsManager.initQueue(txt + txt2);
            }
            Intent intent = new Intent(MainActivity8.this, Pause_8.class);
            startActivity(intent);
            // Disables the transition animation so the switch to the pause screen is instant;
            // finish then closes this screen.
            overridePendingTransition(0, 0);
            finish();
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String txt = getResources().getString(R.string.pausa);
                String txt2 = ejercicioNext;
                ttsManager.initQueue(txt + txt2);
            }
            // Same target as the natural end of the countdown.
            Intent intent = new Intent(MainActivity8.this, Pause_9.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });
//===================================================================================================

        //boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's X and continue buttons only dismiss it, so the exercise stays
                // paused until the continue button on this screen is pressed.
                new MainActivity8.DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //<!--------------------------------Compartir----------------------------------------------------------->
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //<!--------------------------------PRogress y tiempo----------------------------------------------------------->
        progressBar = findViewById(R.id.progressBar);
        // Rotating flips the bar, so it drains in the other direction.
        progressBar.setRotation(180); //antihorario

        textView = findViewById(R.id.timer);

        //<!--------------------------------Voz----------------------------------------------------------->
        ttsManager = new TTSManager();
        // Created after the listeners are set, but taps are only delivered once onCreate returns,
        // so handlers that speak find it initialised.
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms, computed in int and widened to long after the multiplication.
        long millisUntilFinished = duration * 1000;

        // Uses the same callbacks as the timer in the continue handler; both write timeRemaining
        // and both finish through onCountdownFinish.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress_display = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress_display);
                    MainActivity8.this.timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }
    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible again, even while the timer is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the exercise the same way the
        // close button does.
        new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Cerrar rutina*************************************
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it without resuming the
            // timer.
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
                    // Stops the timer callbacks before the activity stack is cleared.
                    isCanceled = true;

                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class);
                    dialog.dismiss();
                    // Finishes this activity together with the ones below it in the task, then
                    // opens the plan screen fresh.
                    finishAffinity();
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
    //*******************************************************

    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly rather than relying on the value left by the last tick.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            String txt2 = ejercicioNext;
            ttsManager.initQueue(txt + txt2);
        }
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Requests an ad with the test device registered; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Forwards the lifecycle to the banner so it pauses, resumes and is destroyed together
        // with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no callback updates views or opens another screen after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
