/*
 * Runs a 40-second countdown for one exercise of a routine. The screen shows the exercise title, a
 * GIF read from the app assets, a reversed progress bar and the seconds left. Every control works
 * through one shared CountDownTimer whose callbacks read the isPaused and isCanceled flags:
 * pausing actions set isPaused, the running timer then cancels itself on its next tick, and the
 * resume button builds a new timer from the saved timeRemaining. An unpaused countdown that ends
 * can whistle and speak the exercise name, then opens MainActivity6 and calls finishAffinity. Left
 * and right buttons jump straight to MainActivity5 or MainActivity6, and a banner and an
 * interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.Clase4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.DialogInfoClases4Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the most recent unpaused tick. It starts at 0 and is the start value of
     * the timer that the resume button creates.
     */
    private long timeRemaining;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It also scales progress so the bar reads
     * 100 at the full duration.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by the info, share, close, back, pause, left and right actions. While true, ticks cancel
     * the timer and onFinish returns early. Only the resume button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Holds the most recently started timer, so resume and onDestroy cancel the right instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the left, right and exit-dialog actions. Like isPaused, it silences the timer
     * callbacks, and resume resets it to false.
     */
    private boolean isCanceled = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        timeRemaining = 0;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Stopping the GIF and setting isPaused makes the countdown cancel itself at its
                // next tick. It stays stopped until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(Pause_6.this);
            }
        });

        // ejercicio0Name is spoken when going back with the left button. ejercicioName is the
        // title and is spoken on finish or with the right button.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // Final copies that the info click listener below passes on as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory. An IOException
            // leaves the view without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Sin GIF la pantalla sigue funcionando
        }

        // ejer6 gets the exercise icon tinted with colorRojo, while ejer11 to ejer15 are hidden
        // further down.
        ImageView ejercicio6 = findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_ejercicios);
        ejercicio6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens DetailActivityClases with the title, description, GIF asset name and video
                // string as the "titulo", "desc", "gif" and "video" extras.
                Intent mainIntent = new Intent(Pause_6.this, DetailActivityClases.class);
                mainIntent.putExtra("titulo", titulo);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);
                startActivity(mainIntent);
            }
        });

        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pause =  findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant "40", which gives a duration of 40 and a durationInMillis of 40000.
        duration = Integer.parseInt(String.valueOf("40"));

        // Inicializar ProgressBar y TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180); // Invertir la barra
        textView = findViewById(R.id.timer);

        // Inicializar TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The 1000L factor makes the product a long, matching the timer's millisecond argument.
        long durationInMillis = duration * 1000L;
        // Ticks every 100 ms. With 30000 ms left, the text shows 30 and progress is 30000 / (40 *
        // 10) = 75.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar textView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar progreso del ProgressBar (de 100 a 0)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante para reanudar
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled timer stops itself and cannot continue, so the resume
                    // button has to create a new one.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // After a pause or navigation, a late finish does nothing, so MainActivity6 is
                // opened only from an active countdown.
                if (isPaused || isCanceled) return;
                // The whistle plays when preference "pito" is true or absent. The exercise name is
                // queued for speech when "voz" is true or absent.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // The transition runs with no animation. finishAffinity then closes this activity
                // and those below it in the task that share its affinity.
                Intent mInten = new Intent(Pause_6.this, MainActivity6.class);
                Pause_6.this.startActivity(mInten);
                Pause_6.this.overridePendingTransition(0, 0);
                finishAffinity();

            }
        };

        // The countdown starts as soon as the screen is created.
        countDownTimer.start();

        ImageView buttonClose1 = findViewById(R.id.buttonClose);
        buttonClose1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown. None of the dialog's buttons
                // clear isPaused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                // Sharing also stops the countdown before the chooser opens.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Reanudar la cuenta atrás desde el tiempo restante
        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so pressing resume while a timer runs does not start a
                // second one.
                if (!isPaused) return;
                // When "voz" is true or absent, the sn_weiter string is spoken before the
                // countdown continues.
                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built from the last saved remaining time; the previous one is
                // cancelled above. Its onTick and onFinish follow the same rules as the original
                // timer.
                CountDownTimer CountDownTimer2 = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar textView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar progreso del ProgressBar (de 100 a 0)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante para reanudar
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_6.this, MainActivity6.class);
                        Pause_6.this.startActivity(mainIntent);
                        Pause_6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // Stored in countDownTimer so a later resume or onDestroy cancels this instance.
                CountDownTimer2.start();
                countDownTimer = CountDownTimer2;
            }
        });

        // Pausar la cuenta atrás y el GIF
        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The timer stops at its next tick, and timeRemaining
                // keeps the value from the last unpaused tick.
                isPaused = true;

                // When "voz" is true or absent, the sn_pause string is spoken.
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Volver al ejercicio anterior
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the running timer cancels itself and
                // its onFinish cannot open MainActivity6 afterwards. This uses finish(), so only
                // this activity closes, unlike the finishAffinity in onFinish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent mInten = new Intent(Pause_6.this, MainActivity5.class);
                Pause_6.this.startActivity(mInten);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Saltar al siguiente ejercicio
        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it speaks this screen's exercise name and opens
                // MainActivity6.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent mInten = new Intent(Pause_6.this, MainActivity6.class);
                Pause_6.this.startActivity(mInten);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // After each close, onAdClosed requests a new ad, so one can be loading for the next exit
        // through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load request for the interstitial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible. The countdown flags are not
        // touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: it shows the exit dialog and pauses instead of leaving.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a banner request with DEVICE_ID registered as a test device and loads it. Both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // Keeps the banner in step with the activity lifecycle. It is resumed here and paused in
        // onPause.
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
        // Cancels the latest timer so no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the exit dialog, so an instance is created only for that
     * effect and is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing only dismisses the dialog. isPaused stays true, so the countdown stays
            // stopped until the resume button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit: dismisses the dialog, calls finishAffinity, starts Clase4Nivel3Entreno2 and
            // shows the interstitial. Setting isCanceled keeps the paused timer's callbacks inert.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAffinity();
                    Intent Intento2 = new Intent(getApplicationContext(), Clase4Nivel3Entreno2.class);
                    startActivity(Intento2);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            // Continuing only dismisses the dialog, the same as the close icon. The countdown
            // still waits for the resume button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each call builds a new request with DEVICE_ID as a test device. It runs once at creation and
     * again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
