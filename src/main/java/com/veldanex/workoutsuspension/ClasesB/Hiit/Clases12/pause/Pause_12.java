/*
 * Runs a 40-second "get ready" pause before one exercise of a HIIT class. It shows the coming
 * exercise's title and looping GIF, and counts down on a progress bar and a seconds label. At zero
 * it plays a whistle and speaks the exercise name, each depending on a saved preference, then
 * opens MainActivity12. The flags isPaused and isCanceled are shared by the buttons, which change
 * them, and by the timer callbacks, which read them. A running timer cancels itself on its next
 * tick once either flag is true, leaving the time left in timeRemaining, and the continue button
 * builds a new timer from that value to resume. Banner and interstitial ads are loaded alongside,
 * and the interstitial is shown only when the routine is closed.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    /**
     * Added as a test device to every ad request built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Countdown length in whole seconds; it also sets the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the count and cleared only by continue; while true, the next
     * tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, the dialog's exit button) so a late tick or
     * finish cannot navigate a second time.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick; resuming restarts from here, so at most part of
     * one 100 ms interval is counted again.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * ejercicio0Name is spoken when going back to the previous exercise; the others describe the
     * exercise that follows this pause and feed the title, GIF, voice prompt and detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Forzar orientación portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoEjercicio = findViewById(R.id.buttonInfoClases);
        // Pausing before opening the info dialog makes the countdown stop on its next tick while
        // the dialog is up.
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases12(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_22);
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        //Inicio Título
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Fin Título

        //Inicio GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before being handed to the view; if the
            // asset cannot be opened the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }  catch (IOException e) {
        }
        //Fin GIF

        //Inicio Imagen Ejercicios
        ImageView ejer12 = (ImageView) this.findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's visible pixels in the red colour while keeping its shape.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Fin Imagen Ejercicios

        //Inicio Imagen Trx
        ImageView imagen = (ImageView) this.findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_10);
        //Fin Imagen Trx

        final String titulo_det = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen with the coming exercise's title, description, GIF asset name
        // and video id as extras; the timer is paused first and stays stopped on return until
        // continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_det);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);

        // Turning the bar 180 degrees mirrors it, so it empties toward the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any button or timer callback can queue speech through it.
        ttsManager.init(this);

        // Iniciar TTS y Pitido
        long millisInFuture = 1000 * duration; //Time length in milliseconds
        long countDownInterval = 100; //Interval to deduct from millisInFuture each time.

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the next tick cancel the timer, so the buttons only set
                // flags and never need the timer reference.
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division, e.g. 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress runs from 100 down to 0: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Covers a pause or exit made after the last tick but before finish, so the screen
                // does not advance on its own.
                if (isPaused || isCanceled) return;
                // Both prompts default to on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Opens the next exercise with no transition animation; finishAffinity also
                // finishes the activities below this one in the task, so back from the next screen
                // does not return here.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // Finalizar TTS y Pitido

        //Inicio Cerrar Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the confirm dialog and pauses; only the dialog's exit button leaves, its other
        // buttons just dismiss and the count stays paused until continue is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Fin Cerrar Rutina

        //Inicio Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before handing a plain-text message to the system share chooser.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //Fin Compartir

        //Inicio Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining; //Time length in milliseconds

                long countDownInterval = 100; //Interval to deduct from millisInFuture each time.

                // The previous timer may not have ticked since the pause, so it is cancelled here;
                // otherwise, with isPaused now false, its onFinish could fire alongside the new
                // timer's.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress divisor still uses the full duration, so the bar resumes at the
                // same level, e.g. 18000 ms left shows 45.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Same exit as the first timer's finish, so a resumed count ends the same
                        // way.
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Fin Continuar

        // Inicio Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the running timer notices on its next tick, within
        // 100 ms.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        // Fin Pausa

        //Flecha izquierda
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Returns to the previous exercise and announces it; setting both flags stops the timer on
        // its next tick and blocks its onFinish from also opening MainActivity12.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is closed here.
                finish();
            }
        });
        //Fin flecha izquierda

        //Flecha derecha
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens the next exercise at once, announcing it as the
        // timer's finish would.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Fin flecha derecha

        //Inicio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is closed, so a later show has one ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        //Fin intersticial
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible again, matching the stop in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same confirm dialog as the close
        // button and pauses the count.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Inicio Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it like its continue button, leaving the count
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = (Button)  dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir =  (Button)  dialog.findViewById(R.id.buttonContinuar);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Finishes this activity and those below it in the task, opens the class
                    // overview, then shows the interstitial over it; isCanceled stops any
                    // remaining tick or finish from navigating.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //Fin Cerrar Rutina

    //Inicio Banner y Intersticial
    private void requestNewInterstitial() {
        // A new request is built for each load, with the test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //bottom banner
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading or closing the banner triggers nothing
        // here.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner along with the activity, matching the pause in onPause.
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
        // Cancelling here stops the countdown from calling back into an activity that has already
        // been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //Fin Banner y Intersticial
}
