/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping GIF from
 * assets, counts down 35 seconds with a text readout and a rotated progress bar, and then moves on
 * to a rest screen. The button handlers and the CountDownTimer callbacks share two flags, isPaused
 * and isCanceled. Handlers only set these flags; the next tick then cancels the timer, and the
 * last remaining time stays in timeRemaining so the resume button can restart from it. Spoken cues
 * go through TTSManager and a whistle through SoundPool, each gated by a preference that defaults
 * to on. The exercise is left in four ways: the arrow buttons, the end of the countdown and the
 * close dialog, each of which starts another activity and finishes this one.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.Clase6Nivel3Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The handlers and timer callbacks below use gifImageView, progressBar, textView, ttsManager and
 * sharedPref, and all of these are assigned in onCreate before the first timer is started.
 */
public class MainActivity2 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner so that this device gets test ads; it is used
     * only as an opaque identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 35 in onCreate. The tick code divides by duration * 10
     * to turn the remaining milliseconds into a progress value.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continuar handler.
     * A tick that sees it true cancels the running timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the step is being left for good, so a later tick or onFinish does nothing and
     * onCountdownFinish cannot start a second rest screen.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining-millisecond count seen by an unpaused tick; continuar starts its new
     * countdown from this value.
     */
    private long timeRemaining = 0;

    // PRIVATE VARIABLES
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF at once and pauses the countdown on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno23 dialogInfoClases6Nivel1Entreno23 = new DialogInfoClases6Nivel1Entreno23(MainActivity2.this);
            }
        });

        //  EJERCICIO
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif  = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView image_1 = findViewById(R.id.image);
        image_1.setImageResource(R.drawable.clases_06);

        // Slots 11 to 15 of the shared layout are hidden because this step does not use them.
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

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be opened the view stays empty, but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }

        // Final copies so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc= ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer_2 = findViewById(R.id.ejer2);
        ejer_2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearlayout = findViewById(R.id.info);
        linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused while the detail screen is open; on return it
                // restarts only through the continuar button.
                Intent intentFullscreen = new Intent(MainActivity2.this, DetailActivityClases.class);
                intentFullscreen.putExtra("titulo", titulo);
                intentFullscreen.putExtra("desc", desc);
                intentFullscreen.putExtra("gif", gif);
                intentFullscreen.putExtra("video", video);
                startActivity(intentFullscreen);
            }
        });

        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);

        // Sets the step length to 35 seconds, which becomes 35000 ms when the first timer is
        // created.
        int min = Integer.parseInt("35");
        duration = min;

        // Prepare the Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner from the line above, because setUpBottomBanner loads the ad into it.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resume without an earlier pause is ignored, so a second timer is never started
                // on top of one that is still running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: a pause taken with 20400 ms left leaves timeRemaining at 20400, so the
                // new timer runs for 20400 ms and its first display shows about 20.
                long startTime = timeRemaining;

                // The old timer has usually cancelled itself on a paused tick already; cancelling
                // it here as well covers a pause that no tick has seen yet.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Crear un nuevo CountDownTimer con el tiempo restante
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing is cooperative. The flags are checked here and at the start of
                        // onFinish, so a pause or cancel takes effect within one 100 ms tick.
                        // Calling cancel() also prevents onFinish from firing.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();


                // The default of true means voice cues play until the "voz" preference is
                // explicitly stored as false.
                if (sharedPref.getBoolean("voz", true))
                {

                    String finish = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(finish);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer directly; setting isPaused makes the next tick
                // cancel it.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that no pending tick or onFinish acts after this screen is
                // left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String string = ejercicioName;
                    ttsManager.initQueue(pausa + string);
                }

                // The previous arrow goes to Pause_2 and announces the current exercise name,
                // while the next arrow and the natural end go to Pause_3.
                Intent intent2 = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String string = ejercicioNext;
                    ttsManager.initQueue(pausa + string);
                }

                // Same target and same announcement of the next exercise as onCountdownFinish, so
                // skipping ahead behaves like finishing early.
                Intent intent3 = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button opens the same confirmation as the back key and pauses the step
                // while the dialog is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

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

        // Rotating the bar by 180 degrees makes it shrink toward the opposite side as progress
        // falls from full to zero.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir duration de segundos a milisegundos
        long durationInMillis = duration * 1000;

        // Tick arithmetic: at 17500 ms left the text shows 17500 / 1000 = 17 and the progress is
        // 17500 / 350 = 50. At 35000 ms the progress would be 100, falling to 0 at the end.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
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
        // The animation restarts whenever the activity becomes visible; the timer flags are not
        // touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly. It shows the confirmation dialog and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears whatever value the last tick left, since ticks rarely land exactly on zero.
        progressBar.setProgress(0);

        // The whistle is gated by the "pito" preference, which defaults to true when it is not
        // stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String string = ejercicioNext;
            ttsManager.initQueue(pausa + string);
        }

        // finish() drops this exercise from the back stack, so returning from the rest screen does
        // not bring the finished countdown back.
        Intent intent3 = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent3);
        overridePendingTransition(0, 0);
        finish();
    }

    //  DIALOGO CERRAR ***********************************************
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; callers create an instance only for
         * this side effect and do not keep it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses the dialog. isPaused stays true, so the countdown resumes only
            // through the continuar button.
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the stopped timer from acting. finishAffinity then closes
                    // this activity and those below it in the task before the plan screen is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class);
                    startActivity(intent);
                }
            });

            // Same as the close icon: the step stays paused until continuar is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });

            dialog.show();
        }
    }

    /**
     * Builds a test-device ad request and loads it into the bottom banner; the listener callbacks
     * take no action.
     */
    private void setUpBottomBanner() {
        // Create a Ad Request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Relate the Ad Request
        mBottomBanner.loadAd(adRequest);

        // Now set listener in order to control the Ad State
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
        // The null checks cover the banner not having been found in the layout; the ad view
        // follows the activity's resume and pause.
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
        // Cancelling here stops a running countdown from reaching onFinish and starting Pause_3
        // after the activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
