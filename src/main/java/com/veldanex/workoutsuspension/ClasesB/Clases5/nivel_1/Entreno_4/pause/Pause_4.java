/*
 * Runs the ten-second get-ready countdown shown before an exercise in one workout sequence, then
 * moves on to the next exercise screen. onCreate fills the screen with the exercise title and its
 * GIF from assets and starts a CountDownTimer that updates a text and a progress bar. It also
 * wires buttons that pause, resume, skip back or forward, share, open details, or open an exit
 * dialog. The flags isPaused and isCanceled are shared between the click handlers and the timer
 * callbacks: handlers set them, and the timer checks them on each tick and at finish to stop
 * itself. A resumed countdown is a fresh timer built from timeRemaining, the last value recorded
 * by a tick.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.Clase5Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.DialogInfoClases5Nivel1Entreno4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_4.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Exercise texts set in onCreate; ejercicio0Name is spoken when going back, and ejercicioName
     * when moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it also scales the progress bar, so the tick math in both
     * timers depends on it.
     */
    private int duration;

    /**
     * isPaused makes the running timer stop at its next tick and lets the play button resume;
     * isCanceled marks that the screen is being left, so late timer callbacks do nothing.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;

    /**
     * Milliseconds left as of the last unpaused tick; the play button restarts from this value,
     * and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    /**
     * Holds the user's settings; the keys pito and voz both default to true when absent, which
     * turns the whistle and spoken cues on.
     */
    private SharedPreferences sharedPref;

    private com.google.android.gms.ads.AdView mBottomBanner;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Dispositivo de prueba para las peticiones de anuncios.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * {@link #setUpBottomBanner} Propaga el banner del pie de página con un AdRequest.
     * Lo llamamos en el método [onCreate].
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // The listener's callbacks are empty, so load and close events change nothing about the
        // banner.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // ahora podemos mostrar mBottomBanner
            }

            @Override
            public void onAdClosed() {
                // ahora podemos ocultar mBottomBanner
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the countdown; nothing here resumes it, so the user
        // continues with the play button.
        ImageView buttonDetails = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonDetails.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno4(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);

        ejercicioName =  getResources().getString(R.string.trx_18);

        ejercicioDesc =  getResources().getString(R.string.trx_18);

        // Name of a file under the app's assets, read into bytes below.
        ejercicioGif = "trx_18.gif";

        ejercicioVideo = "wh105gSfmVI";

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Set the source to the GIF to play.
        try {
            // The whole GIF is read into memory and handed to the view; if the asset cannot be
            // opened or read, the exception is swallowed and the rest of the screen still loads.
            InputStream inputStream = getApplicationContext().getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {

        }

        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies let the click listener below capture these values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the details screen opens, so on return it stays
                // stopped until play is tapped.
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds; the timer below therefore runs 10000 ms in 100 ms steps.
        duration =  Integer.parseInt("10");

        progressBar =  findViewById(R.id.progressBar);

        // Rotating by 180 degrees flips the bar, so its shrinking fill runs the other way on
        // screen.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is started here so the timers and buttons can queue phrases later.
        ttsManager.init(this);

        // Instanciar un nuevo CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Shows whole seconds left and sets progress to millisUntilFinished divided by
            // duration*10; with duration 10, 7350 ms left gives the text 7 and progress 73, so the
            // value falls from 100 toward 0. When a flag is set the timer cancels itself instead,
            // so a pause takes effect within about one 100 ms tick while timeRemaining keeps the
            // last unpaused value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Mostramos los segundos restantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar progressBar contador
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Skipped when paused or canceled, so a timer that ends after a flag was set does not
            // navigate. Otherwise it whistles and speaks the exercise name if enabled, then opens
            // the next exercise screen with no animation and finishes this activity and those
            // below it in the task via finishAffinity.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity4.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The dialog is shown and the countdown paused; closing the dialog without leaving
                // keeps the pause in place.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown before the chooser covers the screen; the shared
                // text is a fixed link.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);

        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Acts only while paused, so repeated taps cannot start extra timers beside the
                // running one.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well as isPaused lets the new timer's callbacks run.
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is stopped before the reference is replaced, so it cannot keep
                    // updating the same views.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder, not from duration; the progress formula still
                // divides by duration*10, so the bar resumes where it stopped, e.g. 4200 ms left
                // gives 42.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Mostramos los segundos restantes
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar progressBar contador
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finishing steps as the first timer's onFinish.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity4.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Both flags are set before leaving, so a pending tick cancels the timer and a
                // finish callback returns early instead of opening another screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Back goes to the previous exercise screen and forward (below) to the next; both
                // call finish, which closes only this activity.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is shown only from the exit dialog's leave button; it is requested once
        // here and again each time one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, whatever the countdown's pause
     * state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back behaves like the close button: it pauses and asks before leaving instead of finishing
     * the activity.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        // The banner is resumed and paused together with the activity.
        super.onResume();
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
        // Stopping the current timer keeps its tick and finish callbacks from touching views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor, so creating an instance
     * is all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just like the close icon.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss, so the countdown stays paused
            // until the play button is tapped.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Leaving closes this activity and those below it in the task, opens
                    // Clase5Nivel1Entreno4, shows the interstitial, and sets isCanceled so the
                    // paused timer's callbacks stay inert.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase5Nivel1Entreno4.class);
                    startActivity(intent);
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
