/*
 * Runs a timed exercise step with no forward navigation: the right arrow is hidden, and when the
 * 35-second countdown ends the screen stays open showing the end text and speaking an end cue.
 * onCreate loads the exercise text and GIF, wires the controls and starts the countdown; the
 * handlers and timers share isPaused, isCanceled and timeRemaining, so a paused timer cancels
 * itself on its next tick and continuar rebuilds one from the last remaining time. An interstitial
 * ad is loaded at start, reloaded each time it closes and shown when the user leaves through the
 * exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    /**
     * Test device id for the banner request; requestNewInterstitial repeats the same literal for
     * the interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by each interrupting control; the live timer cancels itself on the next tick that finds
     * it true, and continuar acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set on leaving through the left arrow or the exit dialog, so a timer still alive cannot run
     * onCountdownFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; 0 before the first tick and again after
     * onCountdownFinish, which continuar reads as nothing left to resume.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Exercise text, GIF asset name and video id passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Created in onCreate, reloaded by its close listener, and shown by the exit dialog.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // configurar los botones e informaciones del ejercicio
        ImageView infoCountdown = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and flags a pause before the info dialog opens, so the countdown stops on
        // its next tick.
        infoCountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(MainActivity15.this);
            }
        });
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView txtShow = (TextView)findViewById(R.id.titulo);
        txtShow.setText(ejercicioName);
        ImageView img =(ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_06);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // IOException is swallowed: a missing asset leaves the view without a GIF while the
        // countdown still runs.
        try {
            InputStream gifstream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifstream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies for the detail-screen listener, holding the values as of this point.
        final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;
        LinearLayout Info = (LinearLayout)findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // Pausing here means the countdown stays stopped after returning from the detail
                // screen until continuar is pressed.
                isPaused = true;
                MainActivity15.this.startActivity(new Intent(MainActivity15.this, DetailActivityClases.class).putExtra("titulo",titu).putExtra("desc",des).putExtra("gif",g).putExtra("video",v));
            }
        });
        ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer15);
        ejercicioImage.setImageResource(R.drawable.ic_tool_8);

        // configurar el Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, also the base of the progress divisor duration * 10.
        duration = Integer.parseInt("35");
        // configurar el banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //configuramos el botón continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while running and when timeRemaining is 0, so a finished countdown
                // cannot be restarted and a tap before the first tick does nothing.
                if (!isPaused || timeRemaining == 0) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // An old timer that has not ticked since the pause would see isPaused false again
                // and keep running beside the new one, so it is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //Creamos un temporizador de cuenta regresiva con el tiempo restante
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizamos la vista del temporizador con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizamos el valor de la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The value set here is millisUntilFinished / (duration * 10): with 35
                            // s that is / 350, so 35000 ms gives 100, 7000 ms gives 20 and 6999 ms
                            // floors to 19.
                            progressBar.setProgress(progress);
                            //Actualizamos por tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // El temporizador se canceló, detenemos la operación
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a pause or exit that coincides with the end from triggering the
                        // end cue.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    //emitimos el aviso de continuar
                    String text = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume cue only when the "voz" preference is on (default true).
                    ttsManager.initQueue(text);
                }
            }
        });

        //configuramos el botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    //emitimos el aviso de pausa
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
                // The flag is set after the cue; the timer picks it up on its next tick and
                // cancels itself.
                isPaused = true;
            }
        });

        // configurar el botón  atrás
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before leaving so the live timer cancels and its onFinish is
                // ignored.
                isCanceled = true;
                // Anunciamos la pausa y el ejercicio si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }// lanza la nueva actividad
                // Left moves back to Pause_15 and finishes this screen so it leaves the back
                // stack.
                Intent i = new Intent(MainActivity15.this, Pause_15.class);
                MainActivity15.this.startActivity(i);
                // Zero animations swap screens without a transition.
                MainActivity15.this.overridePendingTransition(0,0);
                finish();
            }
        });
        //configurar el botón siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Hidden and given no listener, so this step has no forward jump; the countdown end keeps
        // the user on this screen.
        siguiente.setVisibility(View.GONE);
        //configurar el botón cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the exit dialog pauses the countdown until the user chooses.
                new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //configuramos el botón de compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses so the countdown does not run on behind the share chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        // configuramos la barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the shrinking value empties the bar from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //configurar las voces del temporizador
        ttsManager = new TTSManager();
        // Created before any click can arrive, since the handlers call ttsManager.initQueue
        // without a null check.
        ttsManager.init(this);

        // The cast to long makes the multiplication run in long: 35 * 1000 = 35000 ms.
        final long millisInFuture = (long) duration * 1000; // duración total en milisegundos
        // actualizar la barra de progreso
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizamos la vista del temporizador con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizamos el valor de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //Actualizamos por tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // El temporizador se canceló, detenemos la operación
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips the end sequence when a pause or exit arrived just before the time ran
                // out.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        // Built with the application context; its close listener requests the next ad so one can
        // be ready for a later show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        // First load; the exit dialog's show call relies on it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; a paused countdown stays paused because isPaused is
        // untouched.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Lógica para mostrar el diálogo personalizado
        // y tomar decisiones basadas en la elección del usuario
        new DialogCerrarRutina(MainActivity15.this);
        // super.onBackPressed is not called, so Back never finishes the screen directly; it pauses
        // and asks through the dialog.
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Ends the step in place without navigating; zeroing timeRemaining below makes continuar
     * ignore later taps.
     */
    private void onCountdownFinish() {
        // Si el temporizador ha terminado, actualizamos la vista del temporizador y la barra de progreso
        progressBar.setProgress(0);
        timeRemaining = 0;
        // Replaces the last shown second with the end text, since the last tick leaves a number
        // above 0.
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Si el sonido está activado
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducimos un silbido
            SoundPool.playWhistle(getApplicationContext());
        }
        // Si la voz está activada
        if (sharedPref.getBoolean("voz", true)) {
            // Reproducimos el aviso de fin
            String text = getResources().getString(R.string.end);
            // Speaks the same end text when the "voz" preference is on.
            ttsManager.initQueue(text);
        }
    }
    /**
     * Loads the bottom banner with the test device registered; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // Null check keeps resume safe if the banner view lookup failed.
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
        // Cancels the live timer so no callback touches views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a request with the test device id and loads it into mInterstitialAd; called at start
     * and after each close.
     */
    private void requestNewInterstitial() {
        String deviceId = "909C44E06BAB2C488046C83D2BE2CDF1";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Its constructor builds and shows the exit dialog; the created object is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // FEATURE_NO_TITLE has to be requested before setContentView below.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Dismissing leaves isPaused true, so the user resumes with continuar.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {

                    // Leaving: finishAffinity closes this task's activities, Clase6Nivel3Entreno15
                    // is started, the interstitial is shown, and isCanceled blocks any pending end
                    // sequence.
                    dialog.dismiss();
                    MainActivity15.this.finishAffinity();
                    MainActivity15.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
}
