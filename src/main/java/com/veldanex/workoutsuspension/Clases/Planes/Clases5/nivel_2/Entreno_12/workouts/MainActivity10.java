/*
 * Runs one timed exercise screen of a workout plan. It loads the exercise title, description, an
 * animated GIF from assets and a video id, then counts down 40 seconds on a progress bar and a
 * seconds label. The pause, continue, previous, next and close controls share the isPaused,
 * isCanceled and timeRemaining fields, and the countdown callbacks check these on every tick. When
 * the countdown ends while running, it whistles and speaks the next exercise according to the
 * "pito" and "voz" preferences, then opens Pause_11 and finishes. A bottom banner ad follows the
 * activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.Clase5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.DialogInfoClases5Nivel2Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_12.pause.Pause_11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the exercise; a running timer cancels itself on its next
     * tick when this is true, and the continue button acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, so that a late onFinish cannot also navigate to the pause
     * screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value stored by a tick of a running timer; continue restarts the countdown
     * from here. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Exercise length in seconds, used both for the timer length and as the progress divisor.
     */
    private int duration;
    /**
     * ejercicioNext is the name spoken when moving on; ejercicioName is spoken by the previous
     * button.
     */
    String ejercicioName , ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView mButton = (ImageView) findViewById(R.id.buttonInfoClases);
// poner escucha al botón
        mButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the info dialog pauses the exercise; the user resumes it with
                        // the continue button.
                        gifImageView.stopAnimation();
                        isPaused = true;
// Nuestro diálogo personalizado
                        DialogInfoClases5Nivel2Entreno12 dialogo = new DialogInfoClases5Nivel2Entreno12(MainActivity10.this);
                    }
                }
        );

//Titulo Ejercicio -->
        ejercicioName = getResources().getString(R.string.z64);
        // The locals hold the same values as the fields so the detail-screen listener below can
        // capture them.
        String title = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        String description = ejercicioDesc;
        ejercicioGif = "z64.gif";
        String gifName = ejercicioGif;
        ejercicioVideo = "kJTcAzsC1Go";
        String videoId = ejercicioVideo;

        ejercicioNext = getResources().getString(R.string.z33);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
//Titulo Ejercicio <--

//GifAmimation -->
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(title);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view; if the asset
        // cannot be opened, the rest of the setup still runs without an animation.
        byte[] bytes = null;

        try {
            InputStream inputStream = this.getAssets().open(gifName);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
//GifAmimation <--

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer10);
        ejercicios.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", title );
                intent.putExtra("desc", description );
                intent.putExtra("gif", gifName );
                intent.putExtra("video", videoId );
                startActivity(intent);
            }
        });

//Inicializacion de timer/Progresbar -->
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds gives a 40000 ms countdown and a progress divisor of 400.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continu = (ImageView) findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a click during a running countdown never starts a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the flag
                // Resume the countdown from the time remaining
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Only one timer may drive the views; any earlier one is stopped first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check the flag before updating the progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 40: 40000 / 400 = 100 at the start, 20000 /
                            // 400 = 50 at halfway, falling toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing only sets flags, so the timer stops itself here;
                            // timeRemaining keeps the value from the previous tick.
                            cancel(); // Cancel the countdown if isPaused or isCanceled is true
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A paused or cancelled screen must not move on by itself.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The voice preference counts as on when it has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakingtext = getResources().getString(R.string.sn_weiter);                    ttsManager.initQueue(speakingtext);
                }
            }
        });

        ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause button does not cancel the timer directly; the running timer sees the
                // flag on its next tick, within 100 ms.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speakingtext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakingtext);
                }
                isPaused = true;
            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels and its onFinish returns without
                // opening another screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakingtext = getResources().getString(R.string.pausa);
                    // Announces the pause string followed by the current exercise name.
                    String finaltext = speakingtext + ejercicioName;
                    ttsManager.initQueue(finaltext);
                }
                Intent i = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(i);
                // Turns off the transition animation, and finish removes this screen from the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakingtext = getResources().getString(R.string.pausa);
                    // The next button announces the following exercise and goes to Pause_11, the
                    // same place as a finished countdown.
                    String finaltext = speakingtext + ejercicioNext;
                    ttsManager.initQueue(finaltext);
                }
                Intent i = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mButtonExit = (ImageView) findViewById(R.id.buttonClose);
        mButtonExit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Lanzamos nuestro diálogo personalizado
                        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser; the exercise is
                // paused first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and empty from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created before the first countdown; every spoken prompt here goes through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // The first countdown starts as soon as the screen is created; its callbacks match the
        // ones built by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check the flag before updating the progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the countdown if isPaused or isCanceled is true
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; the timer and the flags are left
        // unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops when the screen is hidden; the countdown is not paused here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Dialogo Salir de la rutina -->
    private class DialogCerrarRutina {
        /**
         * An inner class so that its buttons can set isCanceled and call activity methods;
         * building it shows the dialog at once.
         */
        private DialogCerrarRutina(Context context) {
// Nuestro diálogo se construye a partir de un layout
            final Dialog dialog = new Dialog(context);
            // No title and a transparent window background, so only the custom layout is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside the dialog just closes it, like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
//Aqui se obtienen los botones

            ImageView mButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mButtonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing the dialog leaves the exercise paused until the continue
                            // button on the main screen is used.
                            dialog.dismiss();
                        }
                    }
            );

            mButtonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isCanceled is set before leaving so a pending onFinish does nothing.
                            // finishAffinity closes this activity and those below it in the task,
                            // then the plan screen is opened anew.
                            isCanceled = true;
                            dialog.dismiss();
                            finishAffinity();
                            Intent i = new Intent(getApplicationContext(), Clase5Nivel2Entreno12.class);
                            startActivity(i);
                        }
                    }
            );

            mButtonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }
            );

            dialog.show();

        }
    }
    //Dialogo Salir de la rutina <--

    //Al finalizar pasa a la siguiente pausa -->
    private void onCountdownFinish() {
        // Cleared explicitly because the last tick need not have shown zero progress.
        progressBar.setProgress(0);
        // The whistle preference counts as on when it has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz sobre el siguiente ejercicio -->
        if (sharedPref.getBoolean("voz", true)) {
            String speakingtext = getResources().getString(R.string.pausa);
            String finaltext = speakingtext + ejercicioNext;
            ttsManager.initQueue(finaltext);
        }
        //Voz sobre el siguiente ejercicio <--
        startActivity(new Intent(this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }


    //Boton Ads
    private void setUpBottomBanner() {


        // The device id is registered as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is paused and resumed along with the activity.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops the timer so its callbacks do not update views or open screens after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
