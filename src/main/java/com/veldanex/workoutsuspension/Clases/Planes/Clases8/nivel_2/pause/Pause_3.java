/*
 * Runs a 50-second rest screen that shows the exercise coming next: its title, an animated GIF
 * read from assets, a link to a detail screen, and a countdown shown as seconds and as a reversed
 * progress bar. Two booleans, isPaused and isCanceled, are the shared state every control writes.
 * The running timer reads them on each tick, cancels itself, and keeps timeRemaining so Continue
 * can build a new timer from that point. When the countdown ends it plays a whistle and speaks the
 * exercise name if the preferences allow, then opens MainActivity3 and clears the task. Left,
 * right and the exit dialog leave early, and the banner and interstitial ads follow the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    /**
     * Passed to every ad request this class builds, both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    /**
     * Fixed in onCreate: ejercicio0Name is spoken when going back, ejercicioName is shown and is
     * spoken at the end and on skip forward, and the rest are handed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Countdown length in seconds, and also the base of the progress divisor, so it must be set
     * before the timer starts and must not be 0.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest and cleared only by Continue; the timer's next
     * tick sees it and cancels.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (left, right, exit dialog) so that neither tick nor finish
     * of a live timer acts; Continue resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Millisecond count from the last tick that updated the display; Continue starts the new timer
     * from it, and it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        assert buttonInfoClase != null;
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown through the flag;
                // the dialog object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8Nivel2 mDialogInfo = new DialogInfoClases8Nivel2(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";


        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        assert textTitulo != null;
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        assert gifImageView != null;
        try {
            // Reads the whole GIF into memory; if the asset can't be opened the exception is
            // dropped and the countdown still runs with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image1 = (ImageView) findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_07);

        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        assert info != null;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the detail screen; onStart restarts the GIF on return, but
                // the countdown stays stopped until Continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called right after mBottomBanner is found, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        TextView textTilte = (TextView) findViewById(R.id.textPausa);
        assert textTilte != null;
        textTilte.setText(R.string.preparate);

        // Load preferences sounds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);

        // Duration in seconds
        duration = Integer.parseInt("50");

        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so the shrinking progress value drains from the opposite end of the
        // bar.
        progressBar.setRotation(180f);

        // TextView
        textView = (TextView) findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        // Set up before the timer starts, since the finish and button handlers queue speech
        // through it.
        ttsManager.init(this);


        // Start timer when ProgressBar is loaded
        long totalTime = duration * 1000;

        // totalTime is 50 * 1000 = 50000 ms with a tick every 100 ms; the product is computed as
        // int and then widened to long, which fits easily.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing or leaving does not stop this timer directly; the flag is seen here on
                // the next tick, and the timer cancels without updating timeRemaining, so Continue
                // resumes from the last value shown.
                if ((isPaused) || (isCanceled)){
                    cancel();
                }else {
                    // Display remaining seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration * 10): with 50 s the divisor is 500, so 50000
                    // ms gives 100, 25000 gives 50 and the last ticks approach 0. The seconds text
                    // truncates, so 49999 ms shows 49.
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards a finish that arrives after a pause or exit was requested, so the next
                // screen is not opened from a screen that is being left.
                if (isPaused || isCanceled) return;
                // Play Sound when ProgressBar ends
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Play TTS when ProgressBar ends
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }

                progressBar.setProgress(0);

                // Load next exercise
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                // After the start, finishAffinity closes this activity and those below it in the
                // task, so back from MainActivity3 does not return here.
                startActivity(intent);

                // Remove transition
                overridePendingTransition(0, 0);

                //Eliminar toda la pila de actividades
                finishAffinity();
            }
        }.start();

        //Compartir la app cuando pulse el boton compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        assert share != null;
        share.setOnClickListener(new View.OnClickListener() {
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

        //Button Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        assert buttonClose != null;
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        assert continuar != null;
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                //Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioText);
                }

                // Restarts the GIF and clears both flags before the new timer starts, so its first
                // tick does not cancel it straight away.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if ((isPaused) || (isCanceled)){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by the full duration, not by the remaining time, so the bar
                            // resumes at the level where it paused: 30000 ms left gives 60.
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Play TTS when ProgressBar ends
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioText = ejercicioName;
                            ttsManager.initQueue(ejercicioText);
                        }

                        progressBar.setProgress(0);

                        // Load next exercise
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);

                        // Remove transition
                        overridePendingTransition(0, 0);

                        //Eliminar toda la pila de actividades
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and speaks; the running timer stops itself when its
                // next tick sees the flag.
                gifImageView.stopAnimation();
                isPaused = true;

                //Text To Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioText);
                }

            }
        });


        //Retroceder al ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        assert left != null;
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the running timer
                isPaused = true;
                // Setting isCanceled as well keeps a late onFinish from opening MainActivity3
                // while this handler opens MainActivity2.
                isCanceled = true;

                // Announce the previous exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = ejercicio0Name;
                    ttsManager.initQueue(ejercicioText);
                }

                // Load previous exercise
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);

                // Remove transition
                overridePendingTransition(0, 0);

                // Unlike the timer's finish, this uses finish(), so only this activity leaves the
                // stack.
                finish();

            }
        });

        //Adelantar al ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        assert right != null;
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the running timer
                isPaused = true;
                // Both flags stop the current timer, so only this handler moves on to
                // MainActivity3.
                isCanceled = true;

                // Announce the next exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }

                // Load next exercise
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);

                // Remove transition
                overridePendingTransition(0, 0);

                // Also finish() rather than finishAffinity, so activities below this one stay on
                // the stack.
                finish();
            }
        });


        //Inter
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Reloading after the ad closes keeps a fresh interstitial ready for the next time the
        // exit dialog calls show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial so the exit dialog has one to show.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen is visible again, for example after the detail or
        // share screen; the countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown state is left alone.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit confirmation and pauses the countdown,
        // which stays paused after the dialog closes until Continue is pressed.
        DialogCerrarRutina mDialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance shows the dialog at once; callers keep no reference, and every effect
     * goes through the outer activity's fields and methods.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it the same way the close and continue buttons do,
            // which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set the custom dialog components - text, image and button
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar cuadro de dialogo
            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir de la rutina y volver a Clase8ActivityNivel_2
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the whole task before starting the plan screen, then shows the
                    // preloaded interstitial; isCanceled stops any timer callback still pending.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            //Continuar
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Display dialog
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        final AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) 								//Test ads
                .build();
        mBottomBanner.loadAd(bottomRequest);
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
        // Forwards the lifecycle to the banner; the null check covers a layout in which
        // findViewById found no banner view.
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
        // Cancels whichever timer is current: the first one, or the one Continue built last.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Inter
    private void requestNewInterstitial() {
        // Each request is built fresh and carries the same test device as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) 								//Test ads
                .build();
        mInterstitialAd.loadAd(adRequest);

    }


}
