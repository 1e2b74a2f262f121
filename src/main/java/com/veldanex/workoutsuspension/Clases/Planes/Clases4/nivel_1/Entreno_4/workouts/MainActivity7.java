/*
 * Runs one timed exercise: it shows the exercise named by string resource z52 with its GIF and
 * background, and counts down 20 seconds into a progress bar and a seconds label. Voice and
 * whistle cues play when the matching settings are on. The countdown is paused by setting
 * isPaused, which the running timer checks on each tick before cancelling itself. Continue then
 * replaces that timer with a new one built from timeRemaining. Leaving by skip buttons, by a
 * natural finish or through the close dialog also sets isCanceled, so a stopped timer never
 * navigates a second time. Pause_15 follows going forward and Pause_7 going back.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.workouts;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.Clase4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.DialogInfoClases4Nivel1Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_4.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The listeners and the two timer bodies all share the fields below, and every timer must test the
 * same two flags for pause and leave to work.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as its test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Created near the end of onCreate; the listeners that use it can only fire after onCreate
     * returns, so they find it set.
     */
    private TTSManager ttsManager = null;
    /**
     * Any of pause, info, detail, share, close or back sets this; the timer's next tick then
     * cancels it. Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set once the screen is being left; it stops ticks and also blocks onFinish from opening a
     * pause screen.
     */
    private boolean isCanceled = false;
    /**
     * Last unpaused remaining time in milliseconds, and the starting point for continue; it stays
     * 0 until a tick records a value.
     */
    private long timeRemaining = 0;

    /**
     * Exercise data set in onCreate; only name and next are spoken, and the rest goes to the
     * detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown; it stays paused until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno4(MainActivity7.this);
            }
        });

        // -----------------------------------------------------------------------------------------------------> 2

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        TextView tituloSerie = findViewById(R.id.titulo);
        tituloSerie.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Loads the full GIF into memory for the view. A read failure is ignored, leaving the
            // exercise without an animation but with the timer still running.
            byte[] bytes=IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Effectively final locals captured by the listener below; reassigning them would stop the
        // code compiling.
        String titulo=ejercicioName;
        String desc=ejercicioDesc;
        String gif=ejercicioGif;
        String video=ejercicioVideo;

        ImageView imgView = findViewById(R.id.ejer7);

        imgView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout abrirDetalleClase = findViewById(R.id.info);
        abrirDetalleClase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from ending and navigating while the detail
                // screen is open.
                isPaused = true;
                Intent abrirDetalleClase = new Intent(MainActivity7.this, DetailActivityClases.class);

                abrirDetalleClase.putExtra("titulo", titulo);
                abrirDetalleClase.putExtra("desc", desc);
                abrirDetalleClase.putExtra("gif", gif);
                abrirDetalleClase.putExtra("video", video);

                startActivity(abrirDetalleClase);
            }
        });

        // -----------------------------------------------------------------------------------------------------< 2

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 20 seconds, which sets both the timer length and the progress divisor.
        duration = Integer.parseInt("20"); // NUMERO SEGUNDOS

        // ADDING BANNER ADS - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time, not from duration.
                long millisInFuture = timeRemaining;

                // The paused timer has usually cancelled itself already; cancelling here too
                // ensures only the new one can tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Mirrors the timer built at the end of onCreate, so a change to one must be
                // copied to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // ms / (duration * 10) gives hundredths of the full time: 8000 ms left
                            // with duration 20 is 8000 / 200 = 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops here, so timeRemaining holds the
                            // value from the previous tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a late finish from navigating after a pause or after leaving.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Spoken only when "voz" is on, which is the default if it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer halts on its next tick once isPaused is set below; until then it may
                // still update the label.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true; // pausar cuenta atrás
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are set before navigating so the old timer can neither tick nor open a
                // pause screen on finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioSiguiente);
                }
                // Going back opens Pause_7 and announces the current exercise name, so that
                // exercise is repeated after that pause.
                Intent pause = new Intent(MainActivity7.this, Pause_7.class);
                // Finishing after the start removes this screen from the back stack; the (0, 0)
                // transition skips the animation.
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward leads to the same screen as a natural finish, Pause_15, and
                // announces ejercicioNext.
                isPaused = true;
                // Set before starting Pause_15 so the old timer's onFinish can't open it a second
                // time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioSiguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioSiguiente);
                }
                Intent pause = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown behind the close dialog; closing the dialog without exiting
                // does not resume it.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The fixed app link is sent as plain text through the system chooser, and the
                // countdown stays paused afterwards.
                StringBuilder text = new StringBuilder();
                text.append("https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite end.
        progressBar.setRotation(180.0f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms in int arithmetic, with a tick every 100 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer seconds: 12345 ms shows as 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels itself once a flag is set, leaving timeRemaining at its last
                    // unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only an undisturbed run reaches the next screen from here.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts on becoming visible; the countdown stays as the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the screen stops the animation but does not pause the countdown.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only when a timer runs out without being paused or canceled. It plays the whistle if
     * "pito" is on, announces the next exercise if "voz" is on, then replaces this screen with
     * Pause_15.
     */
    private void onCountdownFinish() {
        // Handle countdown finished, e.g. start next activity
        progressBar.setProgress(0);

        // "pito" defaults to on when the preference was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioSiguiente);
        }

        // Finishing removes this screen, so the pause screen takes its place on the back stack.
        Intent pause = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private void setUpBottomBanner() {

        // The request names DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Attached after loadAd, and both callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                // Ad successfully loaded.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume and pause.
        if (mBottomBanner!= null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick or finish runs on a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null ){
            mBottomBanner.destroy();
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog when constructed, and callers keep no reference. Being an
         * inner class lets its listeners change isCanceled and call activity methods.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or tapping outside dismisses it like the close icon, and the
            // exercise stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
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
                    // Marks the exercise as canceled so its timer can't navigate, clears this
                    // task's activities, and then opens Clase4Nivel1Entreno4.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno4.class));
                }
            });


            // Continue only dismisses the dialog; the countdown resumes only through the continue
            // button on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
