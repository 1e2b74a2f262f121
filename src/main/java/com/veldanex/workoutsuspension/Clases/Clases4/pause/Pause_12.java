/*
 * Runs a 40-second rest countdown before exercise 12 of a class-4 routine, showing the upcoming
 * exercise's title and looping GIF, then opens MainActivity12. A CountDownTimer ticks every 100 ms
 * to update a seconds counter and a progress bar and to record timeRemaining. The shared flags
 * isPaused and isCanceled are checked on every tick and in the finish step. The pause, info,
 * equipment, share, close and back actions set isPaused, and the play button then builds a fresh
 * timer from timeRemaining. Left and right jump to the previous or next screen, while banner and
 * interstitial ads load alongside and follow the lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases4.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases4.Clase4Activity;
import com.veldanex.workoutsuspension.Clases.Clases4.DialogInfoClases4NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds, set once in onCreate; it is also the divisor that turns remaining
     * milliseconds into the bar's progress value.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null; // Text to Speech 2
    /**
     * Set by nearly every button and by back, and cleared only by the play button; while true,
     * ticks stop the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen, so a timer that is still counting neither updates
     * views nor navigates; cleared only by play.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by an active tick, used as the start of the resumed timer, so
     * it can lag the real value by up to one 100 ms tick.
     */
    private long timeRemaining = 0 ;
    private SharedPreferences sharedPref; // SharedPreferences
    private InterstitialAd mInterstitialAd;
    /**
     * ejercicio0Name is spoken when moving left; the other four describe the upcoming exercise and
     * are sent to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Keep Activity Portrait,
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = this.getResources().getString(R.string.z88);    // ejercicio anterior
        ejercicioName = this.getResources().getString(R.string.z93);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {

            // GifImageView takes raw bytes, so the whole asset is read into memory; if the asset
            // cannot be opened, the view stays empty and onCreate carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //Icono
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //Mostrar info del Ejercicio
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Returning from the detail screen leaves isPaused true, so the countdown stays
                // stopped until play is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // "Get Ready in ... " Text
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // sharedPrefs Timer - Pause
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The pause length is a fixed "40"; sharedPref is only read for the "pito" and "voz"
        // switches.
        String duraSharedPref = "40";

        // Pause length in seconds
        duration = Integer.parseInt(duraSharedPref);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its filled part from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager(); // Text to Speech 2
        ttsManager.init(this);

        // MIllis seconds key - Miles de segundos Pausa
        final long durationInMillis = (duration * 1000);

        ImageView butonInfoEquipament = findViewById(R.id.buttonInfoClases);
        butonInfoEquipament.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4NoEquip(Pause_12.this);

            }
        });

        // The 100 ms tick interval sets how quickly a pause takes effect and how fine
        // timeRemaining is.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percent of the pause still left: 40000 / (40 * 10) = 100 at the
                    // start, 30000 / 400 = 75 with 30 s left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled tick cancels this timer instead of drawing, so the last
                    // shown value stays in timeRemaining for the resume.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A pause that lands after the last tick still blocks the move to the next
                // exercise.
                if (isPaused || isCanceled) return;
                // The whistle and the voice prompt each default to on when the preference was
                // never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Texto en Español "Ejercicio"
                if (sharedPref.getBoolean("voz", true)) {

                    final String ejercicioNamePausa = ejercicioName;
                    ttsManager.initQueue(ejercicioNamePausa);
                }
                // inline setting ProgressBar to 0
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        //Cerrar Rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself when built; setting isPaused stops the countdown while
                // it is open, and it stays stopped after the dialog is dismissed.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir APP
        ImageView shareButon = findViewById(R.id.buttonShare);
        shareButon.setOnClickListener(new View.OnClickListener() {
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

        // Button Play (Continue)
        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                //Texto en Español "Weiter"
                if (sharedPref.getBoolean("voz", true)) {

                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // The GIF restarts and both flags are cleared before the new timer starts, because
                // its ticks check the flags at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the saved remaining time, and cancels the
                // first timer before it.
                long remainingMilliseconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard and the same finish sequence as the first timer, so a resumed
                        // pause ends exactly like an uninterrupted one.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioNamePausa = ejercicioName;
                            ttsManager.initQueue(ejercicioNamePausa);
                        }

                        // inline setting ProgressBar to 0
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sprechender button Pause - Voz botón pausa
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Ir al ejercicio anterior
        ImageView leftButon = findViewById(R.id.left);
        leftButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops itself and its onFinish cannot
                // also open MainActivity12 after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioP = ejercicio0Name;
                    ttsManager.initQueue(ejercicioP);
                }

                // Only this screen is finished here, with no transition animation.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ir al siguiente ejercicio
        ImageView rightButon = findViewById(R.id.right);
        rightButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest opens MainActivity12 at once and closes this screen with
                // finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioP = ejercicioName;
                    ttsManager.initQueue(ejercicioP);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Initialize Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        //This will load new Interstitial when close (Esto va a cargar un nuevo Interstitial cuando se cierra)
        //For all the times new Activity is Open (Para todas las veces una nueva actividad está Abierta)
        boolean isLoaded = mInterstitialAd.isLoaded(); // this gives isloaded is True or False

        // Reloading after each close keeps an ad ready for the next exit from the routine.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Load a new Interstitial
                requestNewInterstitial();
            }
        });

        //---------- Load the first interstitial ------------
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF is restarted; isPaused is left as it was, so a stopped countdown stays
        // stopped when the screen becomes visible again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and it pauses the countdown the
        // same way the close button does.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor, and callers keep no
     * reference to it. As an inner class, its buttons reach the activity's interstitial, flags and
     * finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Botones del dialogo
            ImageView CerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Acciones al pulsar boton en el dialogo
            CerrarDialogo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The routine screen is started before the interstitial is shown; isCanceled
                    // then keeps any timer still counting from acting before finish() closes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase4Activity.class));
                    mInterstitialAd.show();

                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continue and the close icon only dismiss the dialog; the countdown resumes
                    // only through the play button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called once from onCreate and again after every close of the interstitial, each time with a
     * new request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    // METHOD TO SET UP BOTTOM BANNER
    private void setUpBottomBanner() {
        // The banner loads once in onCreate; its listener callbacks are left empty.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Banner pause and resume follow the activity lifecycle so the ad view is paused while the
        // screen is not in the foreground.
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
        // Cancelling on destroy keeps a timer that is still counting from later reaching onFinish
        // and opening MainActivity12.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
