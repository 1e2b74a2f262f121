/*
 * Runs a 45-second rest screen that previews the next exercise and then opens MainActivity6.
 * onCreate shows the exercise title, loads its gif from assets, starts a countdown that drives a
 * text label and a progress bar, and wires every button. The flags isPaused and isCanceled are
 * shared between the buttons and the timer callbacks. Any button that sets either flag makes the
 * next tick cancel the timer, and onFinish returns early. The continue button rebuilds the timer
 * from the saved timeRemaining. The close dialog leaves the workout for Clase6Nivel1Entreno1 and
 * shows an interstitial ad that reloads itself after each close.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.Clase6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.DialogInfoClases6Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each pause screen hard-codes its exercise data in onCreate, and the arrows link it to
 * MainActivity5 and MainActivity6.
 */
public class Pause_6  extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor that turns milliseconds into progress:
     * millis / (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every button that opens something over this screen. The timer does not stop at once:
     * the next onTick sees the flag and cancels. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves by the arrows or the close dialog. It stops both the ticks and the
     * onFinish navigation, so a timer still pending cannot start MainActivity6 after the user has
     * gone elsewhere.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * The last millisUntilFinished written by a running tick. The continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;

    /**
     * The exercise fields are filled once in onCreate. ejercicioName, ejercicioDesc, ejercicioGif
     * and ejercicioVideo describe the upcoming exercise; ejercicio0Name is the name spoken when
     * going back.
     */
    String
            ejercicioName,
            ejercicioGif,
            ejercicioDesc,
            ejercicioVideo,
            ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //----------------- Info ejercicio ------------------------------------
        ImageView buttonInfoClases6Nivel1Entreno1 = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog only pauses the screen. The countdown stays stopped after the dialog
        // closes until the user presses continue.
        buttonInfoClases6Nivel1Entreno1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(Pause_6.this);
            }
        });


        //--------------Variable a pasar ------------------
        ejercicio0Name = getResources().getString(R.string.z38);

        // ejercicioName serves as the screen title, the detail title, and the phrase spoken when
        // the timer ends or the right arrow is pressed.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";


        String titulo = ejercicioName;
        ((TextView) findViewById(R.id.titulo)).setText(titulo);

        // ----- Gif -------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the gif asset cannot be read, the IOException is swallowed and the rest of the screen
        // still works without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Highlights the sixth step icon in red to mark this position in the sequence.
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //--- Imagen ------
        ImageView image2 = (ImageView) findViewById(R.id.image);
        image2.setImageResource(R.drawable.clases_06);

        // These final copies exist because the anonymous click listener below can only capture
        // effectively final locals.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // ----- Video - Información -------
        LinearLayout buttonInfor = (LinearLayout) findViewById(R.id.info);
        // Pauses, then opens the detail screen with title, description, gif file name and video id
        // passed as string extras.
        buttonInfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ----- Banner -------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // "45" parses to 45, so timerDuration is 45 * 1000 = 45000 ms.
        String durationString = "45";
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);


        // ---- Tiempo-------

        long timerDuration = duration * 1000;

        // Ticks every 100 ms. While running, the label shows whole seconds by integer division, so
        // 44999 ms shows "44". A paused or canceled state makes the tick call cancel() instead of
        // updating.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / 450 for a 45-second duration: 45000 ms gives 100, 22500 gives 50,
                    // and values under 450 give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else { cancel(); } }

            public void onFinish() {
                // The flags are checked again here so that a pause or exit that came after the
                // last tick still blocks the navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito" , true)) {
                    SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz" , true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);

                // The screen moves on only after the optional whistle and the queued speech of the
                // next exercise name.
                Intent setIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(setIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity6 does not land on this pause screen.
                finishAffinity();

            } }.start();

        //------------------------- Cerrar ---------------------------------------------------------------
        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is created first. Pausing right after still stops the countdown on its next
        // tick.
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //------------------------- Compartir ----------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses and opens the system chooser with a plain-text share.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //--------------Continuar -------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Acts only when paused, so a running countdown is never duplicated. It speaks the resume
        // phrase, restarts the gif and clears both flags.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz" , true)) {
                    String ejercicio7Name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio7Name);
                }
                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false;

                // The old timer is canceled before it is replaced, so that two timers never tick
                // into the same views. For example, pausing at 30000 ms restarts a 30000 ms timer.
                // Progress still divides by the full duration, so the bar resumes at 30000 / 450 =
                // 66.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. It writes timeRemaining again, so
                // a later pause and continue can repeat.
                countDownTimer = new CountDownTimer(remainingTime, 100) { public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }}
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_6.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }

                        progressBar.setProgress(0);

                        Intent setIntent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(setIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    } }.start();
            }
        });
        //--------------Pausa -------------------------
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks the pause phrase. The countdown stops on its next
        // tick, within 100 ms.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String inicioSerie = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(inicioSerie);
                }
            }
        });
        //--------------Atrás -------------------------
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        // Sets both flags before navigating so the timer neither updates nor finishes. Then it
        // starts MainActivity5 with no animation.
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }
                // Uses finish() rather than finishAffinity, so only this screen is removed from
                // the stack.
                Intent setIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(setIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //--------------Siguiente -------------------------
        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity6 at once, announcing the exercise
        // name as the timer would have.
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                Intent setIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(setIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ---- Anuncio salto----
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Each close of the interstitial starts a new load, so the next show() from the close
        // dialog has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener() { public void onAdClosed() { requestNewInterstitial(); } });
        requestNewInterstitial();
    }

    //------Gif -------
    @Override protected void onStart() { super.onStart(); gifImageView.startAnimation(); }
    @Override protected void onStop() { super.onStop();  gifImageView.stopAnimation(); }
    /**
     * Back is replaced by the close confirmation dialog. Like the close button, it pauses the
     * countdown.
     */
    @Override public void onBackPressed() { new DialogCerrarRutina(Pause_6.this); gifImageView.stopAnimation(); isPaused = true; }

    // ---------- Banner ---------
    private void setUpBottomBanner() {
        // The banner and the interstitial build their requests with the same DEVICE_ID as test
        // device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {} public void onAdClosed() {}
        });
    }
    /**
     * Forwards resume and pause to the banner so it follows the activity lifecycle. The null check
     * guards against the view not being set.
     */
    @Override public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }
    @Override public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }
    /**
     * Canceling the timer here prevents onFinish from starting MainActivity6 after this activity
     * has been destroyed.
     */
    @Override public void onDestroy() { super.onDestroy(); if (countDownTimer != null) countDownTimer.cancel(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }


    // ---------------- Cerrar Evento en toda la activity -----------------------------
    private class DialogCerrarRutina {
        /**
         * Built and shown inside the constructor, so creating an instance is all a caller does.
         * The close icon and the continue button only dismiss the dialog and leave the countdown
         * paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { dialog.dismiss(); } });

            // Leaving the workout: closes the task's activities, opens the plan screen, shows the
            // interstitial and marks the timer canceled so nothing further advances.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                } });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) { dialog.dismiss(); } });
            dialog.show(); }
    }
    /**
     * Loads the next interstitial. onCreate calls it once, then the close listener calls it after
     * every dismissal.
     */
    private void requestNewInterstitial() { AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();mInterstitialAd.loadAd(adRequest); }

}
