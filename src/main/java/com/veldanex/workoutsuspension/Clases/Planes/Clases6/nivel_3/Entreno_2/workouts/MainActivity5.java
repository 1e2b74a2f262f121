/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF loaded
 * from assets and a 45-second countdown with a progress bar, then whistles, may speak the next
 * exercise's name and opens the Pause_6 screen. The fields isPaused, isCanceled and timeRemaining
 * tie the countdown to the controls. Pausing controls only set a flag, and the running timer
 * cancels itself on its next tick. Continue builds a fresh timer from the last recorded remaining
 * time, while the left and right arrows leave at once for Pause_5 or Pause_6. A bottom banner and
 * an interstitial ad load with the screen, and the interstitial is shown when the user leaves
 * through the close dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Passed to both ad request builders through addTestDevice, so requests from the device with
     * this ID are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1"; // Replace this with your own device ID
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the click listeners are attached; the listeners only
     * use it when clicked, which happens after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the timer length in milliseconds and the divisor for the
     * progress value.
     */
    private int duration;
    /**
     * Read by every timer tick and by onFinish; once true, the timer cancels itself on the next
     * tick and does not navigate on finish. The continue button is the only place that clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (arrows, exit dialog) so that late timer callbacks neither
     * update the views nor start another navigation.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Last millisecondsUntilFinished seen by a tick; continue uses it as the length of the new
     * timer, so a resumed countdown carries on from the last value shown.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fijar portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused halts the countdown at its next tick; the
                // user must press continue afterwards to resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno2 cuadroInfoClases = new DialogInfoClases6Nivel3Entreno2(MainActivity5.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // The asset file name reuses the same key as the title and description string resources,
        // so assets must contain a GIF with that name.
        ejercicioGif = "z38" + ".gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);
        ImageView iv2 = (ImageView) findViewById(R.id.image);
        iv2.setImageResource(R.drawable.clases_06);

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be opened or read, the exception is ignored and the GIF view stays
        // empty, while the rest of the screen works normally.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerc5 = (ImageView) findViewById(R.id.ejer5);
        ejerc5.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown first, so the exercise does not run out
        // while the user reads the details.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides the layout's extra exercise icons, which this screen does not use.
        ImageView ejerc11 = (ImageView) findViewById(R.id.ejer11);
        ejerc11.setVisibility(View.GONE);
        ImageView ejerc12 = (ImageView) findViewById(R.id.ejer12);
        ejerc12.setVisibility(View.GONE);
        ImageView ejerc13 = (ImageView) findViewById(R.id.ejer13);
        ejerc13.setVisibility(View.GONE);
        ImageView ejerc14 = (ImageView) findViewById(R.id.ejer14);
        ejerc14.setVisibility(View.GONE);
        ImageView ejerc15 = (ImageView) findViewById(R.id.ejer15);
        ejerc15.setVisibility(View.GONE);

        // Inicializar y obtener referencia a objetos SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 45 seconds.
        duration = Integer.parseInt("45");

        // init bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue during a running countdown never
                // starts a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duracionPausa = timeRemaining;

                // The old timer is cancelled before the field is replaced, so only one timer can
                // drive the views at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts only the remaining time. Example: paused at 30000 ms, the
                // new timer counts down from 30000 to 0.
                countDownTimer = new CountDownTimer(duracionPausa, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si el temporizador ha sido pausado o cancelado, cancelamos el temporizador y salimos del método onTick
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Actualizar el texto y el progreso del temporizador
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress is scaled against the full exercise length, not the resumed
                        // length, so the bar continues from where it stopped. Example: at 22500 ms
                        // with duration 45, 22500 / 450 = 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Actualizar el tiempo restante en milisegundos
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Without this check, a timer that was paused or cancelled could still end
                        // the exercise and open the next screen.
                        if (isPaused || isCanceled) return;
                        // Pasar a la pausa cuando el CountdownTimer finaliza.
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // Escuchar anuncio hablado si la pista de sonido está habilitada.
                Boolean spokenAnnouncements = sharedPref.getBoolean("voz", true);
                // The "voz" preference defaults to true, so announcements play until the user
                // turns them off.
                if (spokenAnnouncements) {
                    String announcement = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(announcement);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Escuchar anuncio hablado si la pista de sonido está habilitada.
                Boolean spokenAnnouncements = sharedPref.getBoolean("voz", true);
                if (spokenAnnouncements) {
                    String announcement = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(announcement);
                }
                // The timer is not cancelled here; the next onTick sees the flag, cancels itself
                // and keeps timeRemaining at the last shown value.
                isPaused = true;

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any pending timer callback does nothing while this screen
                // is closing.
                isPaused = true;
                isCanceled = true;
                // Si la pista de sonido está activada, anunciar ejercicio actual
                final Boolean spokenAnnouncements = sharedPref.getBoolean("voz", true);
                if (spokenAnnouncements) {
                    // The text announces the current exercise's own name, which matches going back
                    // to Pause_5.
                    String announcement = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(announcement);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack; the zero transition above
                // avoids any animation between the screens.
                finish();

            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Si la pista de sonido está activada, anunciar siguiente ejercicio
                final Boolean spokenAnnouncements = sharedPref.getBoolean("voz", true);
                if (spokenAnnouncements) {
                    // The right arrow skips ahead exactly as a finished countdown would,
                    // announcing the next exercise and opening Pause_6.
                    String announcement = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(announcement);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog builds and shows itself in its constructor. The countdown stays
                // paused whether the user cancels or exits.
                DialogCerrarRutina cuadroAskExit = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sharebutton = (ImageView) findViewById(R.id.buttonShare);
        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String sharebody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, sharebody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Inicializar objetos ProgressBar y TextView
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        // Inicializando TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 × 1000 = 45000 ms; the timer below ticks every 100 ms, updating the seconds text
        // (integer division, so 44999 ms shows 44) and the bar.
        long duracionPausa = duration * 1000;
        // Iniciar temporizador.
        countDownTimer = new CountDownTimer(duracionPausa, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si el temporizador ha sido pausado o cancelado, cancelamos el temporizador y salimos del método onTick
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Actualizar el texto y el progreso del temporizador
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Same scaling as in the continue handler: 45000 / 450 = 100 at the start, down to
                // 0 at the end.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Actualizar el tiempo restante en milisegundos
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Pasar a la pausa cuando el CountdownTimer finaliza.
                onCountdownFinish();
            }

        }.start();

        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed another one is requested, so an ad is prepared for
        // the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the exercise and asks for confirmation through
        // the same dialog as the close button.
        DialogCerrarRutina cuadroAskExit = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only from a timer's onFinish when neither flag is set. The progress bar is zeroed
     * because the final tick may not reach exactly 0.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Comprobar sonido activado
        Boolean sound = sharedPref.getBoolean("pito", true);
        // The "pito" preference controls the whistle and defaults to true.
        if (sound) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Si la pista de sonido está activada, anunciar siguiente ejercicio
        final Boolean spokenAnnouncements = sharedPref.getBoolean("voz", true);
        if (spokenAnnouncements) {

            String announcement = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(announcement);
        }
        // Finishing here keeps Pause_6 from returning to a completed exercise on back.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // sets up bottom banner
    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Marks requests from the DEVICE_ID device as test requests.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBuilder.build();

        mBottomBanner.loadAd(adRequest);

        // set the ad listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // nothing to do here
            }

            @Override
            public void onAdLoaded() {
                // nothing to do here
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity, so it runs only while the
        // screen is in the foreground.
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
        // Cancelling the timer on destroy stops ticks from reaching views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInt = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInt);
    }
    // Cuadro de Dialogo para cerrar
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown entirely in the constructor, so creating the object is
         * enough to display it.
         */
        private DialogCerrarRutina(Context context) {
            // Configurar layout personalizado
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The close icon and the continue button only dismiss the dialog; the exercise stays
            // paused until the screen's continue button is pressed.
            ImageView ImageButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cancel = (Button) dialog.findViewById(R.id.buttonContinuar);

            ImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // finishAffinity closes every activity of the task, then the plan's overview
                    // screen is started fresh, so back cannot return into the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno2.class ));
                    mInterstitialAd.show();
                    // Set after leaving so any timer callback still pending does nothing.
                    isCanceled = true;
                }
            });

            cancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
