/*
 * Runs one timed exercise step of the workout sequence. The buttons and the CountDownTimer share
 * only the isPaused and isCanceled flags. A button sets a flag, and the timer notices it at its
 * next 100 ms tick and cancels itself. timeRemaining keeps the last time shown, so the resume
 * button can build a new timer from that point. Reaching zero, next and previous all leave with
 * startActivity followed by finish, so this step does not stay on the back stack. A close dialog,
 * a share chooser and a bottom ad banner complete the screen, and the banner follows the
 * activity's resume, pause and destroy.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.Clase6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.DialogInfoClases6Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_8.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise in this workout: it shows the exercise GIF, counts down from
 * duration seconds with a progress bar, and then moves on to the Pause_15 screen. Pause_7 is the
 * previous step and Pause_15 the next one.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * These fields are set once in onCreate. The first four go to DetailActivityClases as the
     * titulo, desc, gif and video extras, and ejercicioNext is spoken when the step moves forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Registered as a test device in every ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds and also the base of the progress divisor duration*10 in both
     * onTick methods. It must be non-zero or that division throws.
     */
    private int duration;

    /**
     * Every tick and both onFinish methods read these flags. If either is true, the timer stops at
     * its next tick and reaching zero does not open Pause_15.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. The resume button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_exercise = (ImageView) findViewById(R.id.buttonInfoClases);
        info_exercise.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick (View v){
                // The info dialog stops the GIF and sets isPaused. The countdown halts at its next
                // tick and stays stopped until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(MainActivity7.this);
            }
        });

        // The exercise shown and the one announced as next come from fixed resources. The GIF name
        // must match a file in the app's assets.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imagemain = (ImageView) findViewById(R.id.image);
        imagemain.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from assets. If it cannot be opened, the
            // IOException is ignored and the rest of onCreate still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Local copies that the detail row's listener captures and sends as extras.
        String titulo1=ejercicioName;
        String desc=ejercicioDesc;
        String gif=ejercicioGif;
        String video=ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The detail screen pauses like the pause button but without speech. This activity
                // stays underneath, and after returning the user has to press resume.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Slots ejer9 to ejer15 of the shared layout are hidden for this step.
        ImageView ejer9  = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10  = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11  = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12  = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13  = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14  = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15  = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // TTS

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Set Reps in seconds
        duration = Integer.parseInt("25");

        // Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is looked up just above this call, so mBottomBanner is set before loadAd
        // runs.
        setUpBottomBanner();

        // Buttons

        // Reanudar
        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);

        buttonResume.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Resume acts only after a pause. A tap while the timer is running returns at
                // once, so it cannot start a second timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before its replacement is built, so only one
                // timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Start CountdownTimer with the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 25 the divisor is 250. 25000 ms left gives progress
                            // 100, 12500 gives 50, and less than 250 gives 0. The text rounds down
                            // to whole seconds, so 12499 ms shows 12.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the time remaining
                        } else {
                            // A paused or cancelled timer stops itself here instead of being
                            // cancelled from outside.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // Reaching zero moves on only when both flags are clear, so a pause set
                        // after the last tick still keeps the user here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // ACTIVAR TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Speech is on unless the voz preference is false. The same check guards every
                    // spoken message in this class.
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }

            }
        });

        // Pausa
        ImageView buttonpause = (ImageView) findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // Pause stops only the GIF and sets the flag. The timer cancels itself at its next
                // tick, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();

                // ACTIVAR TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }

                // Pause
                isPaused = true;

            }
        });

        // Anterior
        ImageView buttonback = (ImageView) findViewById(R.id.left);
        buttonback.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                // Both flags are set before leaving so the old timer stops at its next tick. With
                // isCanceled set, its onFinish cannot also open Pause_15.
                isPaused = true;

                isCanceled=true;

                // ACTIVAR TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pausa string followed directly by the name, with no
                    // separator added here.
                    String say = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(say);
                }

                // Aqui cambio al activity de la pausa
                Intent intentpause = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intentpause);
                // Passing zero for both animations makes the switch instant. finish then removes
                // this step from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                isPaused = true;

                isCanceled=true;

                // ACTIVAR TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Next announces ejercicioNext, the same message onCountdownFinish speaks, so
                    // skipping and finishing sound the same.
                    String say = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(say);
                }


                // Aqui cambio al activity de la despues
                Intent intentgo = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intentgo);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // CERRAR
        ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is shown, and then the GIF and countdown are paused. Continuar and
                // the close icon only dismiss it, so the user still has to press resume.
                new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        // COMPARTIR
        ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Sharing pauses first because the chooser covers this screen. The countdown waits
                // for resume afterwards.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // CONFIG ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it empties from the opposite side to its normal
        // fill.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before onCreate returns, so no tap handler can reach a null ttsManager.
        ttsManager=new TTSManager();
        ttsManager.init(this);

        // Start the Countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same tick logic as the resume timer. This first timer starts from duration *
                    // 1000, which is 25000 ms.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the time remaining
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // This is the only path that moves on without a tap, and it runs only when neither
                // flag is set.
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back never leaves directly. It opens the close dialog and pauses the same way the close
        // button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shared end of the exercise. It clears the bar, plays the whistle unless pito is false,
     * announces the next exercise, and replaces this screen with Pause_15 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // ACTIVAR PITO
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // ACTIVAR TTS
        if (sharedPref.getBoolean("voz", true)) {
            String say = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(say);
        }

        Intent intentgo = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intentgo);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds and shows the close dialog from its constructor. Callers do not keep the object, and
     * the dialog holds its own listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            // Dialogo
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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled stops the timer at its next tick. finishAffinity then closes this
                    // activity and those below it in the task that share its affinity, and a fresh
                    // Clase6Nivel2Entreno8 is started.
                    isCanceled=true;

                    dialog.dismiss();
                    finishAffinity();

                    Intent intent = new Intent(MainActivity7.this.getApplicationContext(), Clase6Nivel2Entreno8.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Each request marks DEVICE_ID as a test device. Both listener callbacks are empty, so ad
        // events change nothing on this screen.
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
        // Only the banner is paused here. The countdown is not touched, so it keeps running while
        // the screen is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks and onFinish from touching views or opening Pause_15
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
