/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence. It shows that
 * exercise's name and animated gif, and when time runs out it whistles, speaks the name and opens
 * the next exercise screen. The countdown callbacks and the buttons share three fields: isPaused,
 * isCanceled and timeRemaining. Pausing only sets a flag, and the running timer cancels itself on
 * its next tick. Continue then starts a new timer from the last saved remainder. The arrow buttons
 * jump between exercise screens, and the close dialog leaves the routine with an interstitial ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.Clase6Nivel1Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.DialogInfoClases6Nivel1Entreno5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose countdown state lives in fields, because the anonymous timers and click listeners
 * created in onCreate all read and write it.
 */
public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds. It sets the timer length and also scales the progress formula
     * in both onTick methods.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the rest. A running timer sees it on its next tick and
     * cancels itself, and Continue only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves by an arrow or exits the routine, so a late onFinish never opens
     * the next exercise. Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count written by a running tick, used as the start of the resumed timer. It
     * stays 0 until a tick has run.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name spoken when the left arrow goes back to the first exercise screen.
     */
    String ejercicio0Name;

    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and restart the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag alone pauses the countdown, which stops within one 100 ms tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno5 customDialog = new DialogInfoClases6Nivel1Entreno5(Pause_2.this);
            }
        });

        // The upcoming exercise's texts, asset file and video id; the name is shown in the title
        // and spoken when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory for the view. If the asset cannot be read, the
        // IOException is ignored and the view keeps no animation.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException e){
        }

        ImageView icon = (ImageView) findViewById(R.id.ejer2);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenDecoracion = (ImageView) findViewById(R.id.image);
        imagenDecoracion.setImageResource(R.drawable.clases_b_06);

        // Final locals let the info listener capture these values as they are at this point.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opens the detail screen for the upcoming exercise and pauses the countdown first, so no
        // time is lost while it is open.
        LinearLayout infoClase = (LinearLayout) findViewById(R.id.info);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoA = new Intent(Pause_2.this, DetailActivityClases.class);
                infoA.putExtra("titulo", titulo2);
                infoA.putExtra("desc", desc);
                infoA.putExtra("gif", gif);
                infoA.putExtra("video", video);
                startActivity(infoA);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed here. The preferences are read only for the whistle ("pito") and
        // voice ("voz") switches, both on by default.
        String valorDuracion = "60";

        duration = Integer.parseInt(valorDuracion);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts, so the speech engine is ready for the cues spoken on
        // pause, continue, arrows and finish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 60 = 60000 ms total, ticked every 100 ms.
        long timerV = 1000 * duration;

        countDownTimer = new CountDownTimer(timerV, 100){

            @Override
            public void onTick(long millisLeftUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division of the milliseconds gives whole seconds, so 59950 ms shows
                    // "59".
                    textView.setText(String.valueOf(millisLeftUntilFinished / 1000));
                    // Maps the time left to a share of the full duration, with a divisor of 10 *
                    // 60 = 600. For example, 60000 ms gives 100 and 30000 ms gives 50.
                    int valueFor = (int) (millisLeftUntilFinished / (10 * duration));
                    progressBar.setProgress(valueFor);
                    timeRemaining = millisLeftUntilFinished; // Guardar el tiempo restante
                } else {
                    // A paused timer is stopped here instead of by the pause button, and
                    // timeRemaining keeps the value from the last running tick.
                    this.cancel(); // Detener el contador si se ha hecho clic en el icono de pausa
                }

            }

            @Override
            public void onFinish() {
                // Without this guard, a pause or navigation landing after the last tick would
                // still advance to the next exercise.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String textVoice = ejercicioName;
                    ttsManager.initQueue(textVoice);
                }
                progressBar.setProgress(0);
                // Opens the next exercise without a transition animation. finishAffinity closes
                // this screen and the activities below it in the task, so back does not return to
                // the rest.
                Intent mainActivity = new Intent(Pause_2.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity2.class);
                startActivity(mainActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses both the gif and the countdown while it
                // is open.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards until Continue.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignored unless paused, so the resume logic below runs only after something has
                // stopped the countdown.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoice = getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(textVoice);
                }

                // Reanudar el Gif
                gifImageView.startAnimation();

                // Reanudar el contador desde el punto donde se pauso
                isPaused = false;
                // Clearing isCanceled too lets a countdown resume even after an arrow or the exit
                // dialog set it, if this activity is still on screen.
                isCanceled = false;

                // Resuming starts a fresh timer from the last saved tick rather than the full
                // duration; the old timer is cancelled first.
                long remainingTime = timeRemaining; // Usar el tiempo restante en lugar de "duration"

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisLeftUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisLeftUntilFinished / 1000));
                            // Duration is unchanged, so the bar keeps scaling against the full 60
                            // s. A resume at 30000 ms draws 50 and continues down from there.
                            int valueFor = (int) (millisLeftUntilFinished / (10 * duration));
                            progressBar.setProgress(valueFor);
                            timeRemaining = millisLeftUntilFinished; // Guardar el tiempo restante
                        } else {
                            this.cancel(); // Detener el contador si se ha hecho clic en el icono de pausa
                        }
                    }

                    // Same finish sequence as the first timer: whistle, voice, then open the next
                    // screen and clear the task stack.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Countdown has finished
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String textVoice = ejercicioName;
                             ttsManager.initQueue(textVoice);
                        }
                        progressBar.setProgress(0);
                        Intent mainActivity = new Intent(Pause_2.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity2.class);
                        startActivity(mainActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausar el contador cuando se hace clic en el icono de pausa
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other interrupting controls, the pause button also speaks a pause cue
                // when voice is enabled.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoice = getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(textVoice);
                }
            }
        });

        ImageView flechaIzquierda = (ImageView) findViewById(R.id.left);
        flechaIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that neither timer callback does anything while this
                // screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoice = ejercicio0Name;
                     ttsManager.initQueue(textVoice);
                }
                // Goes back to the first exercise screen. finish() closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_2.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView flechaDerecha = (ImageView) findViewById(R.id.right);
        flechaDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once, announcing
                // its name just as the finish path does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textVoice = ejercicioName;
                     ttsManager.initQueue(textVoice);
                }
                Intent intent = new Intent(Pause_2.this, com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_5.workouts.MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Loaded up front so that it can be shown when the user confirms leaving the routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each one is closed, so another is loading for the next
                // show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again, for example after returning
        // from the detail screen. The countdown itself stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation as the close button
        // and pauses the countdown.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog entirely inside the constructor, so creating an instance is
         * all a caller needs to do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSi = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Confirming clears this task, returns to the workout's start screen and shows the
            // interstitial. isCanceled keeps a pending finish from opening another exercise.
            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            // Dismissing leaves isPaused set, so the countdown only restarts when the user presses
            // Continue.
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the bottom banner once; its lifecycle is then driven from onResume, onPause and
     * onDestroy.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }

    /**
     * The null check covers a resume reached before the banner field has been assigned.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops tick and finish callbacks from touching views or starting
        // activities after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a new request; it runs once at creation and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
