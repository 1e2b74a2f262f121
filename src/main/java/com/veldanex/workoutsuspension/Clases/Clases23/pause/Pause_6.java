/*
 * Shows the rest screen of a class routine: a 50-second countdown that, when it runs out, plays a
 * whistle and speaks the next exercise's name if those preferences allow, then opens MainActivity6
 * and closes the task's stack. The pause, info, share, close and back actions only set isPaused;
 * each running timer checks isPaused and isCanceled on its next tick and cancels itself. Continue
 * builds a new timer from timeRemaining, the last value a tick stored. The left and right arrows
 * set isCanceled so no timer can finish, then jump straight to the previous or next exercise.
 * Banner and interstitial ads are loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Clases23.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases23.Clase23Activity;
import com.veldanex.workoutsuspension.Clases.Clases23.DialogInfoClases23NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases23.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Filled once in onCreate; ejercicio0Name names the exercise before this rest and
     * ejercicioName the one after it.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    // Codigo para el Tiempo
    private int duration;
    private SharedPreferences sharedPref;
    // Para el TextoVoz
    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves or freezes the screen; ticks seeing it cancel their own
     * timer, and onFinish returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the screen is being left; unlike isPaused, the continue button clears it, so
     * it blocks a late onFinish from opening a second screen.
     */
    private boolean isCanceled = false;
    // Fijar el tiempo de pausa para cuando sea pausado
    private long timeRemaining=0;
    // Para los GIFs
    private GifImageView gifImageView;

    // Para mostrar el anuncio
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";


        // Para el Texto del Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Para gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // The GIF is read whole from the app's assets; if the asset can't be opened the
            // exception is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (IOException ignored) {}

        // Bicolor del icono
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen del Cardview
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);

        // Para la Info
        final String title = ejercicioName, desc = ejercicioDesc,
                gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Marks the countdown as paused before leaving for the detail screen, so the timer
                // stops on its next tick instead of navigating away meanwhile.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Texto "Preparate"
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obteniendo las Preferencias y el tiempo de pausa
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String serie = "50";
        // The rest time is fixed at 50 seconds here; sharedPref is read only for the "pito" and
        // "voz" switches.
        duration = Integer.parseInt(serie);

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar fills from the opposite end from its layout default.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Para la voz en off
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total countdown in milliseconds, 50 * 1000 = 50000.
        final long time = duration * 1000;

        // Boton de informacion
        ImageView buttonInfoEjer = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases23NoEquip(Pause_6.this);
            }
        });

        // Fijando el tiempo de descanso y aviso para ejercicio
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled ){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Turns the remaining ms into a 0–100 value: the divisor is 50 * 10 = 500, so
                    // 50000 ms gives 100, 25000 ms gives 50 and 400 ms gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Saved on every running tick so that continuing resumes near where the pause
                    // happened.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels the timer directly; the timer stops itself here, so
                    // timeRemaining keeps the value from the last tick before the pause.
                    cancel();

                }
            }
            @Override
            public void onFinish() {
                // A tick may not have run since the pause, so onFinish checks the flags again
                // before whistling or navigating.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)){
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);}
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and all activities below it in the task, so only the next
                // exercise screen remains.
                finishAffinity();
            }
        }.start();

        // Boton cerrar pausa
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown; its close and continue buttons only
                // dismiss it, so the rest stays paused until the continue button on the screen is
                // pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton para compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Mostramos el selector para compartir
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown is running, which keeps a second timer from being
                // started next to the first.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Set up the countdown timer with the remaining time
                final long time = timeRemaining;
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled first so two timers can't both reach onFinish
                    // and open the next screen twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // its position at the pause instead of starting again from full.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)){
                            String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here; the running timer sees it on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        // Boton izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // With both flags set, the running timer cancels itself and its onFinish does
                // nothing, so only this jump to the previous exercise happens.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a finished countdown, this uses finish(), which removes only this screen
                // from the stack.
                finish();
            }
        });

        // Boton derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the pause: the timer is stopped through the flags and the next
                // exercise opens at once.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Para mostrar el anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial shown when the routine is left from the close dialog.
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so a loaded ad is ready for
        // the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    // Al pulsar atras se pausa y se muestra el dialogo de cierre
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it pauses the countdown
        // and asks through the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Clase dialogo
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent background lets the dialog layout's own shape show without the
            // default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving the routine opens the class screen, shows the interstitial and sets
                    // isCanceled so the countdown can't open the next exercise afterwards.
                    startActivity(new Intent(getApplicationContext(), Clase23Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Each request adds DEVICE_ID as a test device before loading the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the bottom banner with the same test-device request; the listener's callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity through onPause and onResume.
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
        if (countDownTimer != null) {
            // Stops the countdown when the activity is destroyed, so it can't open the next
            // exercise after the screen is gone.
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
