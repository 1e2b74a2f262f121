/*
 * Runs the get-ready pause before an exercise in this workout. It shows the next exercise's name
 * and looping GIF, and counts down 40 seconds on a text timer and a reversed progress bar. When
 * the countdown ends it optionally whistles and speaks the name, then jumps to MainActivity15. The
 * countdown and every button share isPaused, isCanceled and timeRemaining: pause, info, share,
 * close and back set isPaused, so the running timer cancels itself on its next tick. Continue then
 * rebuilds a timer from the last remembered time. Left and right leave at once for MainActivity9
 * or MainActivity15, and the close dialog can exit to Clase6Nivel3Entreno23.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.Clase6Nivel3Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_23.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One activity per pause slot in the workout sequence. This one sits between the screens reached
 * by the left and right buttons.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * Exercise data shown on this screen and forwarded to the detail screen. They are filled once
     * in onCreate and then only read.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Markers in the row of progress circles. Only ejer11 to ejer15 are assigned here, and all of
     * them are hidden.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also feeds the progress divisor in onTick, so changing it
     * rescales the bar automatically.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Once true, the next onTick cancels the current timer and onFinish does nothing. Only the
     * continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through left, right or the exit button. Any timer still running
     * then stops without starting the next exercise.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Milliseconds left at the latest tick, and the starting length for the timer that continue
     * builds. It stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so no rotation recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown. It only resumes
                // through the continue button, not when the dialog closes.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno23 dialogInfo = new DialogInfoClases6Nivel1Entreno23(Pause_15.this);
            }
        });

        //TODO:  Título vídeo
        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "eEH107-AsGI";

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView tituloEjer = (TextView) findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the IOException is ignored and the screen shows no
        // animation. The countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){

        }

        //TODO CAMBIAR POSICIÓN EJERCICIO EN CIRCULITOS
        ImageView ejer10Image = (ImageView) findViewById(R.id.ejer10);
        // Colouring ejer10 red marks the current position in the circles, which places this pause
        // just before exercise 10.
        ejer10Image.setImageResource(R.drawable.ic_ejercicios);
        ejer10Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //TODO CAMBIAR IMAGEN
        ImageView imageWorkout = (ImageView) findViewById(R.id.image);
        imageWorkout.setImageResource(R.drawable.clases_06);

        //TODO Link a detalles del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing a literal gives 40, so the timer runs 40 * 1000 = 40000 ms and ticks every 100
        // ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer instance is kept in a field so that continue and onDestroy can cancel it.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Check if the workout is paused or canceled
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Integer division truncates, so 1500 ms left shows "1" and 39999 ms shows "39".
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and
                // 399 ms gives 0: the bar runs from 100 down to 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Update the remaining time
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // This guard stops a paused or cancelled timer that still reaches its end from
                // opening the exercise.
                if (isPaused || isCanceled) return;

                // The "pito" and "voz" preferences both default to true when they have never been
                // stored.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)){
                    //TODO: VOZ DICIENDO EL NOMBRE DEL EJERCICIO
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                //TODO: CAMBIAR NOMBRE DE LA PAGINA, MAINACTIVITY15 ES LA PÁGINA DEL EJERCICIO
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        }.start();

        // Continue does nothing while the countdown runs, so only one timer counts down.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Close pauses the countdown and asks for confirmation through DialogCerrarRutina instead
        // of leaving at once.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina c = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown first, because the chooser covers the screen while
                // the time would otherwise keep running.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String Url ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, Url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after something set isPaused.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz",true)){
                    //TODO: VOZ 'WEITER'
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Calculate the remaining time and update the timer
                long remainingTime = timeRemaining;
                // The old timer is cancelled before a new one is made, so two timers never update
                // the same views and fields together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer starts from timeRemaining. Its progress still uses the
                // full-duration divisor, so the bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Check if the workout is paused or canceled
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Update the remaining time
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // Same end step as the first timer: a whistle and the spoken name if
                        // enabled, then MainActivity15 with the task cleared.
                        if (isPaused || isCanceled) return;
                        //TODO: VOZ DICIENDO EL NOMBRE DEL EJERCICIO
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        //TODO: CAMBIAR NOMBRE DE LA PAGINA
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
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
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Pause only stops the animation and flags the timer. The remaining time is not
                // touched and is read back by continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    //TODO: VOZ "PAUSA"
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops on its next tick and cannot fire
                // onFinish after leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    //TODO: VOZ DICIENDO EL NOMBRE DEL EJERCICIO
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Left uses finish() rather than finishAffinity(), so only this activity is
                // removed from the back stack.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    //TODO: VOZ DICIENDO EL NOMBRE DEL EJERCICIO
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                //TODO: CAMBIAR NOMBRE DE LA PAGINA
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation follows visibility: it restarts in onStart and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and opens the same confirmation dialog as the
        // close button.
        DialogCerrarRutina c = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. As an inner class it can set isCanceled and
     * finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing continue only dismisses the dialog. The countdown stays
                    // paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handle exit button click
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class); //TODO nombre mainactivity interior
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

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd and both of its callbacks are empty, so ad events
        // change nothing on this screen.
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

    @Override
    public void onResume() {
        super.onResume();
        // These null checks cover lifecycle calls that arrive before onCreate has looked up the
        // banner.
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
        // The timer is cancelled on destroy so it cannot keep ticking into views of a finished
        // activity or start MainActivity15 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
